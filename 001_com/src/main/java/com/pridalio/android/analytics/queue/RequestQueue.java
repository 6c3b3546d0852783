package com.pridalio.android.analytics.queue;

import android.content.Context;
import android.util.Log;

import com.pridalio.android.analytics.common.utils.JsonUtils;
import com.pridalio.android.analytics.common.utils.Tracer;
import com.pridalio.android.analytics.model.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * RequestQueue 클래스는 RequestData 를 데이타 리스트에 보관하고 데이타 디비에 전달한다.<br/>
 * 이후 발송스레드에서 순차적으로 데이타를 얻고 서버로 http 로 전송처리를 한다.<br/>
 * 절차는 다음과 같다.<br/>
 * <p>
 * RequestData 추가<br/>
 * -> 추가된 RequestData 를 디비에 추가<br/>
 * -> RequestData 를 http sender 스레드에서 read<br/>
 * -> 성공일경우 즉시 삭제 <br/>
 * -> 삭제된 RequestData 를 디비에서 삭제<br/>
 */
public class RequestQueue {

    /**
     * 로그에 남길 TAG 정보
     */
    static final String TAG = RequestQueue.class.getSimpleName();

    /**
     * 큐 이름
     */
    String mName = null;

    /**
     * RequestQueue 이름
     *
     * @param name
     */
    public RequestQueue(Context context, String name, String url) {
        // The constructor starts both worker threads, so every field they read (context, name,
        // URL, helper) must be assigned before the start calls below; the threads are never
        // stopped.
        mContext = context;
        mName = name;
        mUrl = url;
        mSqlWriterThread = new SqlWriterThread();
        mHttpSenderThread = new HttpSenderThread();
        // The queue name is used both as the database file name and as the table name, so it must
        // be a valid SQL identifier.
        mSqlHelper = new SqlLiteHelper(mContext, mName, null, mSqlLiteVersion);

        mSqlWriterThread.start();
        mHttpSenderThread.start();
        Log.d(TAG, mName + " request queue is ready for " + url);
    }

    /**
     * HTTP 로 전송할 URL 을 설정한다.
     *
     * @param url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * HTTP 로 전송할 URL 을 리턴한다.
     *
     * @return
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 큐 이름을 리턴한다.
     *
     * @return
     */
    public String getName() {
        return mName;
    }


    /**
     * 큐에 데이타를 추가한다.
     *
     * @param data
     */
    public void addRequest(RequestData data) {
        // mLatch guards mRequestList and is also the monitor the writer thread waits on, so adding
        // and notifying must happen under the same lock.
        synchronized (mLatch) {
            mRequestList.add(data);
            mLatch.notifyAll(); // notify to sql writer thread
        }
    }

    /**
     * 큐에서 요청처리가 완료된 데이타를 삭제한다.
     */
    public void deleteRequest(RequestData data) {
        synchronized (mLatch) {
            mRequestList.remove(data);
        }
    }

    /**
     * 데이타 갯수를 리턴한다.
     *
     * @return
     */
    public int getDataCount() {
        synchronized (mLatch) {
            return mRequestList.size();
        }
    }

    /**
     * 큐에서 첫번째 데이타를 가져온다.
     */
    private RequestData getFirstRequest() {

        synchronized (mLatch) {
            RequestData data = null;
            // getDataCount takes mLatch again; this is fine because Java monitors are reentrant.
            if (getDataCount() > 0) {
                data = mRequestList.get(0);
            }
            return data;
        }
    }

    /**
     * 현재 큐 상태를 로그로 보이도록 한다.
     */
    private void showQueueStatus() {

        Log.d(TAG, String.format("memory: %d db: %d writer: %s sender: %s",
                getDataCount(),
                mSqlHelper.getCount(),
                mSqlWriterThread.getState().toString(),
                mHttpSenderThread.getState().toString()));
    }

    /**
     * 큐에 있는 데이타를 SQLite 에 쓰기 위한 스레드
     */
    class SqlWriterThread extends Thread {

        /**
         * 로그에 남길 TAG 정보
         */
        final String TAG = "RequestQueue_SqlWriter_" + mName;

        @Override
        public void run() {
            super.run();
            // The thread name is set from inside run, so it only takes effect once the thread has
            // started.
            setName(TAG);

            while (true) {

                RequestData data = null;

                synchronized (mLatch) {
                    try {
                        // This is an if rather than a loop, so a spurious wakeup or an interrupt
                        // falls through; the null check below handles an empty list in that case.
                        if (getDataCount() == 0) {
                            mLatch.wait(); //wait for new RequestData inserted
                        }

                    } catch (InterruptedException e) {
                    }

                    // get first RequestData object
                    data = getFirstRequest();
                }

                // An item stays in memory until it has been written to SQLite, then it is removed,
                // so it is never in memory and lost at the same time.
                if (data != null) {
                    writeToDB(data);
                }
            }
        }

        /**
         * sql file io 에 추가한다.
         *
         * @param data
         */
        private void writeToDB(RequestData data) {
            // insert to sql file
            mSqlHelper.addRequest(data);

            // upddate memory count
            deleteRequest(data);

            // Waking the sender is needed because it may be waiting on mLock with an empty table.
            synchronized (mLock) {
                // notify to HttpSenderThread
                mLock.notifyAll();
            }
        }
    }

    /**
     * 큐 SQLite 에 있는 데이타를 전달하기 위한 스레드
     */
    class HttpSenderThread extends Thread {

        final String TAG = "RequestQueue_HttpSender_" + mName;
        int mSleepTime = 0;

        private void resetSleepTime() {
            mSleepTime = 0;
        }

        /**
         * This is exponential backoff after a failed send: 0, 2, 4, 8 ... 2048, and then capped at
         * 3600 seconds, so the longest wait is one hour.
         */
        private void increaseSleepTime() {
            if (mSleepTime == 0) {
                mSleepTime = 2;
            } else {
                mSleepTime = mSleepTime * 2;
            }

            if (mSleepTime >= 3600) {
                mSleepTime = 3600;
            }
            Log.d(TAG, "increase Sleep Time to " + mSleepTime);
        }

        @Override
        public void run() {
            super.run();
            setName(TAG);

            while (true) {

                RequestData data = null;

                // The count check and the wait are both done under mLock, and the writer notifies
                // under the same lock, which keeps a notify from being missed between the check
                // and the wait.
                synchronized (mLock) {
                    try {
                        // wait for DB
                        if (mSqlHelper.getCount() == 0) {
                            mLock.wait();
                        }

                    } catch (InterruptedException e) {
                    }

                    // get first RequestData object
                    data = mSqlHelper.getFirstRequest();
                }

                // The row is read but not removed here. Only onSuccess deletes it, so a failed row
                // is sent again on the next loop.
                if (data != null) {
                    sendToServer(data);
                }

                try {
                    // The sleep is taken after every iteration, including after a success, where
                    // mSleepTime is 0 and there is no delay.
                    Thread.sleep(mSleepTime * 1000);
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * 데이타를 HTTP 를 통해서 서버로 전달한다.
         *
         * @param data
         */
        private void sendToServer(final RequestData data) {
            try {

                HttpClient client = new HttpClient(mUrl, data, false);
                client.setListener(new HttpClient.OnCompleteListener() {

                    @Override
                    public void onSuccess(int statusCode) {

                        // The delete is by the SQLite row id that getFirstRequest set on the data
                        // object.
                        mSqlHelper.deleteRequest(data);
                        resetSleepTime();

                        // DEBUG
                        Tracer.debug(TAG, String.format("promotion client request (%d)\n", data.getId()) + JsonUtils.getPrettyJson(data.getJsonData()));
                        Tracer.debug(TAG, String.format("promotion server response (%d) : ", data.getId()) + statusCode + " " + mUrl + "\n");

                    }

                    @Override
                    public void onFail(int statusCode) {

                        // This raises the backoff that the run loop sleeps for before it retries
                        // the same first row.
                        increaseSleepTime();

                        // DEBUG
                        Tracer.debug(TAG, String.format("promotion client request (%d)\n", data.getId()) + JsonUtils.getPrettyJson(data.getJsonData()));
                        Tracer.debug(TAG, String.format("promotion server response (%d) : ", data.getId()) + statusCode + " " + mUrl + "\n");

                    }
                });

                // http request
                client.request();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Context 정보
     */
    Context mContext;

    /**
     * RequestData 가 메모리에 쌓이는 리스트
     */
    List<RequestData> mRequestList = new ArrayList<RequestData>();

    /**
     * 큐에 데이타를 쌓아두는 기능
     */
    Thread mSqlWriterThread = null;

    /**
     * HttpClient 를 이용하여 서버에 전달하는 스레드
     */
    Thread mHttpSenderThread = null;

    /**
     * 정보를 보낼 URL 정보
     */
    String mUrl = null;

    /**
     * 쌓인 데이타를 확인하기 위한 락 오브젝트
     */
    Object mLock = new Object();

    /**
     * 데이타가 추가되면 notify 로 sql file 에 write 하고 그 사이에는 wait 상태로 변경하기 위한 레치용 락 오브젝트
     */
    Object mLatch = new Object();

    SqlLiteHelper mSqlHelper = null;
    int mSqlLiteVersion = 1;

}
