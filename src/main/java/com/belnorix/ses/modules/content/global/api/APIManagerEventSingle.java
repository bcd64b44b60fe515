package com.belnorix.ses.modules.content.global.api;

import bolts.Continuation;
import bolts.Task;

import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.languages.LanguagesManager;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one event entry for display, looking first in the cached event list and then in the
 * per-event details file or the server.
 */
public class APIManagerEventSingle {

    /**
     * Picks the path prefix from the app locale; English is checked first and any other locale
     * falls back to the English path. Example: point "opening" under ZH gives
     * "/zh/event/opening/?json=1".
     */
    public String getUrl(String $point) {
        String $variable = LanguagesManager.isLocaleEN() ? "/event/%s/?json=1":
                           LanguagesManager.isLocaleZH() ? "/zh/event/%s/?json=1":
                           LanguagesManager.isLocaleZHCN() ? "/cn/event/%s/?json=1":
                                                            "/event/%s/?json=1";

        String $url = String.format($variable, $point);
        return $url;
    }

    /**
     * The returned task may already be complete (a list or file hit) or may complete later from
     * the server response. Its result is null when the matched entry has no id.
     */
    public Task<JSONObject> doFetch(final String $point) {
        // try to find it in the cached event list
        String $url = APIManager.getInstance().events.getUrl(Locale.getDefault().toString());
        // Only used by the details-file and server paths; a hit in the event list returns its own
        // completed task instead.
        final Task<JSONObject>.TaskCompletionSource $task = Task.create();
        try {
            JSONObject $response = APIManager.loadJSONFile($url);
            if ($response != null) {
                JSONArray $posts1 = $response.optJSONArray("day1");
                // getJSONObject throws if "day2" is missing, and the catch below then skips the
                // whole list search and goes on to the details lookup.
                JSONArray $posts2 = $response.getJSONObject("day2").optJSONArray("reframing-business");
                JSONArray $posts3 = $response.getJSONObject("day2").optJSONArray("reframing-entrepreneurship");
                JSONArray $posts4 = $response.getJSONObject("day2").optJSONArray("reframing-community");
                JSONArray $posts5 = $response.getJSONObject("day2").optJSONArray("reframing-system");
                JSONArray $posts6 = $response.getJSONObject("day2").optJSONArray("reframing-future");

                // fix null issue
                if ($posts1 == null) { $posts1 = new JSONArray(); }
                // A missing track becomes an empty array, so its loop runs zero times.
                if ($posts2 == null) { $posts2 = new JSONArray(); }
                if ($posts3 == null) { $posts3 = new JSONArray(); }
                if ($posts4 == null) { $posts4 = new JSONArray(); }
                if ($posts5 == null) { $posts5 = new JSONArray(); }
                if ($posts6 == null) { $posts6 = new JSONArray(); }

                // Tracks are searched in the order day1 and then the five day2 tracks, and the
                // first exact, case-sensitive slug match wins, so a slug repeated across tracks
                // resolves to the earliest one.
                for (int $i = 0; $i < $posts1.length(); $i++) {
                    JSONObject $object = $posts1.getJSONObject($i);

                    // The has() check keeps getString from throwing on entries without a slug.
                    if ($object.has("slug")) {
                        String $slug = $object.getString("slug");
                        if ($slug.equals($point)) {
                            return Task.forResult(revampProductFromEntry($object));
                        }
                    }
                }

                for (int $i = 0; $i < $posts2.length(); $i++) {
                    JSONObject $object = $posts2.getJSONObject($i);

                    if ($object.has("slug")) {
                        String $slug = $object.getString("slug");
                        if ($slug.equals($point)) {
                            return Task.forResult(revampProductFromEntry($object));
                        }
                    }
                }

                for (int $i = 0; $i < $posts3.length(); $i++) {
                    JSONObject $object = $posts3.getJSONObject($i);

                    if ($object.has("slug")) {
                        String $slug = $object.getString("slug");
                        if ($slug.equals($point)) {
                            return Task.forResult(revampProductFromEntry($object));
                        }
                    }
                }

                for (int $i = 0; $i < $posts4.length(); $i++) {
                    JSONObject $object = $posts4.getJSONObject($i);

                    if ($object.has("slug")) {
                        String $slug = $object.getString("slug");
                        if ($slug.equals($point)) {
                            return Task.forResult(revampProductFromEntry($object));
                        }
                    }
                }

                for (int $i = 0; $i < $posts5.length(); $i++) {
                    JSONObject $object = $posts5.getJSONObject($i);

                    if ($object.has("slug")) {
                        String $slug = $object.getString("slug");
                        if ($slug.equals($point)) {
                            return Task.forResult(revampProductFromEntry($object));
                        }
                    }
                }

                for (int $i = 0; $i < $posts6.length(); $i++) {
                    JSONObject $object = $posts6.getJSONObject($i);

                    if ($object.has("slug")) {
                        String $slug = $object.getString("slug");
                        if ($slug.equals($point)) {
                            return Task.forResult(revampProductFromEntry($object));
                        }
                    }
                }
            }
        } catch (JSONException $e) {
            $e.printStackTrace();
        }

        // then from the cached details file or the server
        $url = getUrl($point);
        // The anonymous continuation below can only capture an effectively final local, and $url
        // was reassigned above.
        final String $final = $url;

        JSONObject $canvasData = APIManager.loadJSONFile($url);
        // A cached details file completes the task at once, with no network call.
        if ($canvasData != null) {
            // fetch from local file
            JSONObject $object = $canvasData.optJSONObject("post");
            JSONObject $product = revampProductFromEntry($object);
            $task.setResult($product);
        } else {
            // fetch from server; continueWith runs on failure too, so the error is passed on
            APIManager.postAsync($url, null).continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> $task2) throws Exception {
                    if ($task2.getError() != null) {
                        $task.setError($task2.getError());
                        return null;
                    }

                    // save to local file
                    APIManager.saveJSONFile($task2.getResult(), $final);

                    // deliver the result
                    JSONObject $canvasData = $task2.getResult().optJSONObject("post");
                    JSONObject $product = revampProductFromEntry($canvasData);
                    $task.setResult($product);

                    return null;
                }
            });
        }

        return $task.getTask();
    }

    /**
     * Flattens one raw event post into the shape the screens read. Returns null when the post has
     * no "id" or when any step below throws, so callers never get a half-filled entry.
     */
    public JSONObject revampProductFromEntry(JSONObject $product) {

        JSONObject $entry = new JSONObject();

        try {
            // -1 is the "no id" marker; a post whose id really is -1 is treated the same as one
            // without an id.
            int $id = $product.optInt("id", -1);

            if ($id == -1) {
                // no valid id
                $entry = null;
            } else {
                $entry.put("id", $id);
                $entry.put("type", $product.optString("type"));
                $entry.put("title", $product.optString("title"));

                // The title is stored under both "title" and "event_title".
                $entry.put("event_title", $product.optString("title"));
                String $content = $product.optString("content");
                // Each image link is swapped for its local cached path at the same index, and the
                // list is then written back into the HTML in that order.
                List<String> $imageURLArray = Cacher.getInstance().getImageLinksFromHTML($content);

                for (int $i = 0; $i < $imageURLArray.size(); $i++) {
                    String $string = $imageURLArray.get($i);
                    String $source = Cacher.getInstance().fetchLocalPath($string);
                    $imageURLArray.set($i, $source);
                }

                $content = Cacher.getInstance().stringByReplacingImageLinksFromHTMLWithStringArray($content, $imageURLArray);
                $entry.put("content", $content);

                if ($product.optJSONObject("custom_fields") != null &&
                        $product.optJSONObject("custom_fields").optJSONArray("tk_time") != null) {

                    $entry.put("time", $product.optJSONObject("custom_fields").optJSONArray("tk_time").get(0));
                }

                // Both Chinese locales read the same "tk_venue_zh" field for the venue, while
                // speaker titles below use a separate field per locale. optString(0) stores "" for
                // an empty array.
                if (LanguagesManager.isLocaleZH() || LanguagesManager.isLocaleZHCN()) {

                    if ($product.optJSONObject("custom_fields") != null && $product.optJSONObject("custom_fields").optJSONArray("tk_venue_zh") != null) {
                        $entry.put("venue", $product.optJSONObject("custom_fields").optJSONArray("tk_venue_zh").optString(0));
                    }

                } else if ($product.optJSONObject("custom_fields") != null && $product.optJSONObject("custom_fields").optJSONArray("tk_venue") != null) {

                    $entry.put("venue", $product.optJSONObject("custom_fields").optJSONArray("tk_venue").optString(0));
                }

                // Collects every person from all four roles, in the order keynote speakers,
                // speakers, facilitators, respondents. It is always stored as "people", empty when
                // "related_people" is missing.
                JSONArray $array = new JSONArray();
                JSONObject $people = $product.optJSONObject("related_people");

                if ($people != null) {
                    JSONArray $keynote_speakers = $people.optJSONArray("keynote_speaker");

                    if ($keynote_speakers != null) {
                        JSONArray $array1 = new JSONArray();

                        for (int $i = 0; $i < $keynote_speakers.length(); $i++) {
                            JSONObject $object = $keynote_speakers.optJSONObject($i);
                            JSONObject $object1 = new JSONObject();

                            // A person without an id gets 0 here, not the -1 marker used for the
                            // event.
                            $object1.put("id", $object.optInt("id"));
                            $object1.put("url", $object.optString("url"));

                            $object1.put("speaker_name", $object.optString("title"));
                            $object1.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict($object));
                            // The role is kept on each person so that the combined "people" array
                            // still tells the roles apart.
                            $object1.put("speaker_role", "keynote_speaker");

                            // ZH reads "tk_title_zh", ZHCN reads "tk_title_cn", and every other
                            // locale reads "tk_title". When the field is absent, "speaker_title"
                            // is left out.
                            if (LanguagesManager.isLocaleZH()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            // The same object goes into both the role array and the combined
                            // array, so a change to one shows in the other.
                            $array1.put($object1);
                            $array.put($object1);
                        }

                        // A role key is written only when the post lists that role, so a role key
                        // is absent rather than empty when nobody holds it.
                        $entry.put("keynote_speakers", $array1);
                    }

                    JSONArray $speaker = $people.optJSONArray("speaker");
                    if ($speaker != null) {
                        JSONArray $array1 = new JSONArray();

                        for (int $i = 0; $i < $speaker.length(); $i++) {
                            JSONObject $object = $speaker.optJSONObject($i);
                            JSONObject $object1 = new JSONObject();

                            $object1.put("id", $object.optInt("id"));
                            $object1.put("url", $object.optString("url"));

                            $object1.put("speaker_name", $object.optString("title"));
                            $object1.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict($object));
                            $object1.put("speaker_role", "speaker");

                            if (LanguagesManager.isLocaleZH()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            $array1.put($object1);
                            $array.put($object1);
                        }

                        $entry.put("speakers", $array1);
                    }

                    JSONArray $facilitator = $people.optJSONArray("facilitator");
                    if ($facilitator != null) {
                        JSONArray $array1 = new JSONArray();

                        for (int $i = 0; $i < $facilitator.length(); $i++) {
                            JSONObject $object = $facilitator.optJSONObject($i);
                            JSONObject $object1 = new JSONObject();

                            $object1.put("id", $object.optInt("id"));
                            $object1.put("url", $object.optString("url"));

                            $object1.put("speaker_name", $object.optString("title"));
                            $object1.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict($object));
                            $object1.put("speaker_role", "facilitator");

                            if (LanguagesManager.isLocaleZH()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            $array1.put($object1);
                            $array.put($object1);
                        }

                        $entry.put("facilitators", $array1);
                    }

                    JSONArray $respondent = $people.optJSONArray("respondent");
                    if ($respondent != null) {
                        JSONArray $array1 = new JSONArray();

                        for (int $i = 0; $i < $respondent.length(); $i++) {
                            JSONObject $object = $respondent.optJSONObject($i);
                            JSONObject $object1 = new JSONObject();

                            $object1.put("id", $object.optInt("id"));
                            $object1.put("url", $object.optString("url"));

                            $object1.put("speaker_name", $object.optString("title"));
                            $object1.put("speaker_avatar", Cacher.getInstance().getThumbnailImagesURLForPersonDict($object));
                            $object1.put("speaker_role", "respondent");

                            if (LanguagesManager.isLocaleZH()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_zh").optString(0));
                                }

                            } else if (LanguagesManager.isLocaleZHCN()) {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title_cn").optString(0));
                                }

                            } else {
                                if ($object.optJSONObject("custom_fields") != null && $object.optJSONObject("custom_fields").optJSONArray("tk_title") != null) {
                                    $object1.put("speaker_title", $object.optJSONObject("custom_fields").optJSONArray("tk_title").optString(0));
                                }
                            }

                            $array1.put($object1);
                            $array.put($object1);
                        }

                        $entry.put("respondents", $array1);
                    }
                }

                $entry.put("people", $array);
            }
        } catch (JSONException $e) {
            $e.printStackTrace();
            $entry = null;
        } catch (Exception $e) {
            $e.printStackTrace();
            $entry = null;
        }

        return $entry;
    }
}
