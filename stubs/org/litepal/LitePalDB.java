/*
 * A small stand-in for the LitePal library, written from the app's calls, over
 * android.database.sqlite. A database configuration: its name, storage and model classes.
 */
package org.litepal;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Names one database file, <name>.db, in the external files "databases" folder or in the app's
 * database folder, and the model classes that get a table in it.
 */
public class LitePalDB {

    private final String name;
    private boolean externalStorage;
    private final List<Class<?>> models;

    private LitePalDB(String name, boolean externalStorage, List<Class<?>> models) {
        this.name = name;
        this.externalStorage = externalStorage;
        this.models = models;
    }

    /**
     * The configuration of assets/litepal.xml under another database name.
     */
    public static LitePalDB fromDefault(String name) {
        LitePalDB config = readConfig();
        return new LitePalDB(name, config.externalStorage, config.models);
    }

    public void setExternalStorage(boolean externalStorage) {
        this.externalStorage = externalStorage;
    }

    /**
     * Reads dbname, storage and the mapping classes from assets/litepal.xml; version is ignored.
     */
    static LitePalDB readConfig() {
        try (InputStream in = LitePalApplication.getContext().getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String name = null;
            boolean external = false;
            List<Class<?>> models = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("dbname")) {
                    name = parser.getAttributeValue(null, "value");
                } else if (parser.getName().equals("storage")) {
                    external = "external".equals(parser.getAttributeValue(null, "value"));
                } else if (parser.getName().equals("mapping")) {
                    models.add(Class.forName(parser.getAttributeValue(null, "class")));
                }
            }
            return new LitePalDB(name, external, models);
        } catch (IOException | XmlPullParserException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    File file() {
        String fileName = name + ".db";
        if (externalStorage) {
            return new File(LitePalApplication.getContext().getExternalFilesDir("databases"), fileName);
        }
        return LitePalApplication.getContext().getDatabasePath(fileName);
    }

    List<Class<?>> models() {
        return models;
    }
}
