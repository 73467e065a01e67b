// Stand-in for the audience tracker behind App.tracker, which is not served here. It builds
// screen hits with their custom objects and keeps each sent hit in memory, with no upload.
package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Screen> sentViews = new ArrayList<>();

    public Tracker(Context context) {
    }

    public ScreenBuilder Screens() {
        return new ScreenBuilder();
    }

    public class ScreenBuilder {
        public Screen add(String name) {
            return new Screen(name);
        }
    }

    public class Screen {
        public final String name;
        public final Map<String, Object> customObjects = new HashMap<>();

        Screen(String name) {
            this.name = name;
        }

        public CustomObjectBuilder CustomObjects() {
            return new CustomObjectBuilder(this);
        }

        public void sendView() {
            sentViews.add(this);
            Log.d("Tracker", "screen " + name + " " + customObjects);
        }
    }

    public class CustomObjectBuilder {
        private final Screen screen;

        CustomObjectBuilder(Screen screen) {
            this.screen = screen;
        }

        public void add(Map<String, ?> objects) {
            screen.customObjects.putAll(objects);
        }
    }
}
