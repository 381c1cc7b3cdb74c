// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger. Test hook: every event is added to LOGGED:
// logEvent(name) -> "name"; logEvent(name, params) -> "name k=v,..." (keys sorted);
// logPurchase(amount, currency) -> "purchase amount currencyCode".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        LOGGED.add(eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<>(parameters.keySet())) {
            if (sb.length() > 0) sb.append(',');
            sb.append(key).append('=').append(parameters.get(key));
        }
        LOGGED.add(eventName + " " + sb);
    }

    public void logPurchase(BigDecimal purchaseAmount, java.util.Currency currency) {
        LOGGED.add("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
