package com.belnorix.ses.modules.content.global.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belnorix.ses.ContentStandIn;

import bolts.Task;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIManagerCheckCacheTest {

    static final String CACHED = "/api/get_speakers/";

    @Before
    public void setUp() throws Exception {
        ContentStandIn.start();
    }

    /**
     * Blocks by polling until the task completes; a null result means the cache was left alone.
     */
    JSONObject check() {
        Task<JSONObject> task = new APIManagerCheckCache().doCheckCache();
        ContentStandIn.waitUntil(task::isCompleted);
        return task.getResult();
    }

    /**
     * Writes the local info with the given version and date, plus a marker file under CACHED that
     * shows whether the cache survived.
     */
    void store(String version, String lastUpdated) throws Exception {
        APIManager.saveJSONFile(new JSONObject().put("json_api_version", version).put("last_updated", lastUpdated), "/api/info/");
        APIManager.saveJSONFile(new JSONObject().put("speaker", "cached"), CACHED);
    }

    @Test
    public void newOrChangedInfoClearsTheCacheAndTheSameInfoKeepsIt() throws Exception {
        // No info file is stored yet, so this first check treats the server info as new.
        APIManager.saveJSONFile(new JSONObject().put("speaker", "cached"), CACHED);
        assertEquals("1.0.0", check().getString("json_api_version"));
        assertNull(APIManager.loadJSONFile(CACHED));
        assertEquals("2026-12-01 09:00:00", APIManager.loadJSONFile("/api/info/").getString("last_updated"));

        store("1.0.0", "2026-12-01 09:00:00");
        assertNull(check());
        assertNotNull(APIManager.loadJSONFile(CACHED));

        // Only the version differs from the server's here.
        store("0.9.0", "2026-12-01 09:00:00");
        assertNotNull(check());
        assertNull(APIManager.loadJSONFile(CACHED));

        // Only the date differs, and it is older than the server's.
        store("1.0.0", "2026-11-01 09:00:00");
        assertNotNull(check());
        assertNull(APIManager.loadJSONFile(CACHED));
        assertEquals("2026-12-01 09:00:00", APIManager.loadJSONFile("/api/info/").getString("last_updated"));
    }

    @Test
    public void unreachableServerKeepsTheCache() throws Exception {
        store("0.9.0", "2026-11-01 09:00:00");
        // Stale info is stored, yet with the server down the check cannot compare and must keep
        // the cache.
        ContentStandIn.stop();
        try {
            assertNull(check());
            assertNotNull(APIManager.loadJSONFile(CACHED));
        } finally {
            ContentStandIn.restart();
        }
    }
}
