package org.cocos2dx.cpp.manager;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    @Test
    public void logsUnderDevLogWithTheCallersName() {
        Debug.Log("ready");
        Debug.Log(42);
        Debug.Log((String) null);

        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DevLog")) {
            assertEquals(Log.INFO, item.type);
            lines.add(item.msg);
        }
        String name = DebugTest.class.getName() + ".logsUnderDevLogWithTheCallersName()";
        assertEquals(List.of(name + " >> ready", name + " >> 42", name), lines);
    }
}
