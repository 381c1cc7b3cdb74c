/*
 * Checks how LdJson reads typed values, stores arrays and Base64, and merges JSON text. Also
 * checks how LdUtil sends a command to the page's WebView and dispatches a command to a method
 * found by reflection. Robolectric runs the tests so that a WebView can be built and its shadow
 * records the last script evaluated in it.
 */
package com.talmevex.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LdTest {

    @Test
    public void typedReadersFallBackAndCoerce() {
        LdJson json = new LdJson();
        json.addInt("n", 7);
        json.addStr("s", "5");
        json.addStr("word", "abc");
        assertEquals(7, json.getInt("n"));
        // The string "5" is parsed to 5, while the non-numeric "abc" and an absent key both read
        // as 0 rather than throwing.
        assertEquals(5, json.getInt("s"));
        assertEquals(0, json.getInt("word"));
        assertEquals(0, json.getInt("missing"));
        assertEquals(0.0, json.getDouble("missing"), 0);
        // Reading an int as a string gives its decimal text, and an absent key gives an empty
        // string rather than null.
        assertEquals("7", json.getStr("n"));
        assertEquals("", json.getStr("missing"));
    }

    @Test
    public void arraysRoundTripAndMissingGivesEmpty() {
        LdJson json = new LdJson();
        json.addStrArr("a", new ArrayList<>(Arrays.asList("x", "y")));
        json.addIntArr("b", new ArrayList<>(Arrays.asList(1, 2, 3)));
        json.addStrArr("empty", new ArrayList<String>());
        assertEquals(Arrays.asList("x", "y"), json.getStrArr("a"));
        assertEquals(Arrays.asList(1, 2, 3), json.getIntArr("b"));
        assertEquals(Collections.emptyList(), json.getStrArr("missing"));
        // Keys come out in insertion order (a, b, empty), and an empty list is written as [].
        assertEquals("{\"a\":[\"x\",\"y\"],\"b\":[1,2,3],\"empty\":[]}", json.getJsonStr());
    }

    @Test
    public void base64StoresTheUtf8Encoding() {
        LdJson json = new LdJson();
        json.addStrBase64("k", "héllo 'w'");
        // The expected value is the Base64 of the UTF-8 bytes, so the accented letter and the
        // single quotes are stored without any escaping.
        assertEquals("aMOpbGxvICd3Jw==", json.getStr("k"));
    }

    @Test
    public void mergeOverwritesAndBadJsonAddsNothing() {
        LdJson json = new LdJson();
        json.addStr("a", "1");
        // The merged "a" replaces the earlier value, and the malformed text on the next line
        // leaves the object unchanged instead of throwing.
        json.addJsonStr("{\"a\":\"2\",\"b\":3}");
        json.addJsonStr("{not json");
        assertEquals("2", json.getStr("a"));
        assertEquals(3, json.getInt("b"));
        assertEquals("{\"a\":\"2\",\"b\":3}", json.getJsonStr());
    }

    @Test
    public void callJsEscapesForASingleQuotedLiteral() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        LdJson json = new LdJson();
        json.addStr("msg", "it's a \\ path");
        LdUtil.callJs(json, webView);
        // The value it's a \ path is escaped twice. JSON serialization turns the backslash into
        // two. Quoting for a single-quoted JavaScript literal then turns ' into \' and doubles
        // each backslash again, which gives the four backslashes inside the literal.
        assertEquals("javascript:jsBridge.callJs('{\"msg\":\"it\\'s a \\\\\\\\ path\"}')",
                shadowOf(webView).getLastEvaluatedJavascript());
        // The String overload wraps the bare name as {"cmd": name}.
        LdUtil.callJs("bindSuccess", webView);
        assertEquals("javascript:jsBridge.callJs('{\"cmd\":\"bindSuccess\"}')",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    /**
     * One method takes LdJson and the other takes String, which shows that registration looks at
     * the parameter type.
     */
    public static class Target {
        public String echo(LdJson json) {
            return "got " + json.getStr("v");
        }

        public String plain(String s) {
            return s;
        }
    }

    @Test
    public void callMethodDispatchesOnlyRegisteredLdJsonMethods() {
        Map<String, Method> methods = new HashMap<>();
        LdUtil.registerMetheds(methods, Target.class.getName());
        // Only echo is expected, so a public method whose parameter is String is not registered.
        assertEquals(Collections.singleton("echo"), methods.keySet());

        LdJson json = new LdJson();
        json.addStr("cmd", "echo");
        json.addStr("v", "1");
        assertEquals("got 1", LdUtil.CallMethod(new Target(), methods, json));
        // Adding "cmd" again replaces the earlier value. Because "plain" is not in the map, the
        // dispatch returns "", and so does an object with no "cmd" at all.
        json.addStr("cmd", "plain");
        assertEquals("", LdUtil.CallMethod(new Target(), methods, json));
        assertEquals("", LdUtil.CallMethod(new Target(), methods, new LdJson()));

        Map<String, Method> platform = new HashMap<>();
        // Registering by interface name pins which ISdkPlatform methods the page can reach:
        // doThirdPay is expected, while bindUser and onStart are not.
        LdUtil.registerMetheds(platform, ISdkPlatform.class.getName());
        assertTrue(platform.containsKey("doThirdPay"));
        assertFalse(platform.containsKey("bindUser"));
        assertFalse(platform.containsKey("onStart"));
    }
}
