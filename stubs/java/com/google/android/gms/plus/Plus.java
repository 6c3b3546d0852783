/*
 * Stand-in for Google's Plus API entry points (served by no registry here): the person and the
 * account name come from the account that the stand-in GoogleApiClient signed in.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.UUID;

public final class Plus {
    public static final String API = "plus";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            if (!client.isConnected()) {
                return null;
            }
            String name = client.getAccount().name;
            return new Person(UUID.nameUUIDFromBytes(name.getBytes()).toString());
        }
    }

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? client.getAccount().name : null;
        }
    }

    private Plus() {
    }
}
