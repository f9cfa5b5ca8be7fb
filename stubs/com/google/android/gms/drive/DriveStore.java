// Stands in for the Google Play services Drive client: a folder on this machine replaces the Drive server.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.BiFunction;

/**
 * The folder named by the system property drive.stub.dir (default: drive-stub in java.io.tmpdir)
 * holds each item as a contents file named by its id and its metadata in id.properties: title,
 * mimeType, starred, parent, trashed, and custom.VISIBILITY.KEY per custom property.
 */
final class DriveStore {

    interface Work<T> {
        T run() throws IOException;
    }

    static File dir() {
        File dir = new File(System.getProperty("drive.stub.dir", new File(System.getProperty("java.io.tmpdir"), "drive-stub").getPath()));
        dir.mkdirs();
        return dir;
    }

    static File contents(String id) {
        return new File(dir(), id);
    }

    /** A result whose status tells whether the work ran without an IOException. */
    static <T, R extends Result> PendingResult<R> later(Work<T> work, BiFunction<Status, T, R> result) {
        return new PendingResult<>(() -> {
            try {
                return result.apply(new Status(0), work.run());
            } catch (IOException e) {
                return result.apply(new Status(8), null);
            }
        });
    }

    static Properties load(String id) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(contents(id + ".properties"))) {
            properties.load(in);
        }
        return properties;
    }

    static void save(String id, Properties properties) throws IOException {
        try (OutputStream out = new FileOutputStream(contents(id + ".properties"))) {
            properties.store(out, null);
        }
    }

    static void create(String id, String parent, MetadataChangeSet changeSet, String mimeType) throws IOException {
        Properties properties = new Properties();
        if (mimeType != null) properties.setProperty("mimeType", mimeType);
        properties.putAll(changeSet.properties);
        properties.setProperty("parent", parent);
        properties.setProperty("trashed", "false");
        save(id, properties);
    }

    /** The items matching the query, only the children of parent unless it is null. */
    static MetadataBuffer query(String parent, Query query) throws IOException {
        String[] names = dir().list();
        Arrays.sort(names);
        List<Metadata> found = new ArrayList<>();
        for (String name : names) {
            if (!name.endsWith(".properties")) continue;
            String id = name.substring(0, name.length() - ".properties".length());
            Properties properties = load(id);
            if ((parent == null || parent.equals(properties.getProperty("parent"))) && query.matches(properties)) {
                found.add(new Metadata(new DriveId(id), properties));
            }
        }
        return new MetadataBuffer(found);
    }
}
