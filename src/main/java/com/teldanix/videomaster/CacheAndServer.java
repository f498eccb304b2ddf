/*
 * Loads two lists scraped from server directory pages: frame URLs, and sticker folders with their
 * item URLs. Each load method reads an ACache entry and, if it exists, hands it to the caller's
 * listener at once, then starts an AsyncTask that fetches pages with Jsoup and collects their href
 * links. With a cached entry, the fresh list replaces it and is delivered a second time only when
 * it holds more entries. Without one, the fresh list is delivered and stored, and any failure
 * reaches the listener's onError. The tasks fill their own dataList in the background and report
 * from onPostExecute on the main thread.
 */
package com.teldanix.videomaster;

import android.content.Context;
import android.os.AsyncTask;

import com.teldanix.videomaster.data.ImageFolder;
import com.teldanix.videomaster.data.ImageObj;
import com.garbevio.huy.simplecache.ACache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CacheAndServer {
    /**
     * The listener may be called twice: first synchronously with the cached list, then later with
     * the server list if it grew. For example, a cached 5 against a fetched 7 triggers a second
     * onSuccess, while a fetched 5 or 3 triggers nothing.
     */
    public static void loadFrameAndListener(Context mContext, OnTaskFrameCompleted onTaskFrameCompleted) {
        final ACache aCache = ACache.get(mContext);
        // A null result means nothing is stored under the "frame" key, which selects the
        // fetch-only branch below.
        final ArrayList<String> cache = (ArrayList<String>) aCache.getAsObjectList("frame", String.class);
        if (cache != null) {
            onTaskFrameCompleted.onSuccess(cache);
            ReadDataFrame readDataframe = new ReadDataFrame(new CacheAndServer.OnTaskFrameCompleted() {
                @Override
                public void onSuccess(List<String> listData) {
                    // Only the entry count is compared, so a server list with the same size but
                    // different URLs never replaces the cache.
                    if (cache.size() < listData.size()) {
                        onTaskFrameCompleted.onSuccess(listData);
                        aCache.put("frame", listData);
                    }
                }

                // Refresh failures are dropped here because the caller has already received the
                // cached list.
                @Override
                public void onError(String mess) {


                }
            });
            readDataframe.execute(MyConfig.URL_FOLDER_FRAME);
        } else {
            // With nothing cached, this first fetch is the caller's only source, so errors are
            // passed on.
            ReadDataFrame readDataframe = new ReadDataFrame(new CacheAndServer.OnTaskFrameCompleted() {
                @Override
                public void onSuccess(List<String> listData) {
                    onTaskFrameCompleted.onSuccess(listData);
                    aCache.put("frame", listData);
                }

                @Override
                public void onError(String mess) {
                    onTaskFrameCompleted.onError(mess);
                }
            });
            readDataframe.execute(MyConfig.URL_FOLDER_FRAME);
        }

    }

    /**
     * Mirrors the frame loader but stores ImageFolder lists under "sticker_list_url". The fetch is
     * heavier because every folder page is also downloaded.
     */
    public static void loadStickerAndListener(Context mContext, OnTaskStickerCompleted onTaskStickerCompleted) {
        final ACache aCache = ACache.get(mContext);
        final ArrayList<ImageFolder> cache = (ArrayList<ImageFolder>) aCache.getAsObjectList("sticker_list_url", ImageFolder.class);
        if (cache != null) {
            onTaskStickerCompleted.onSuccess(cache);
            ReadDataSticker readDataSticker = new ReadDataSticker(new CacheAndServer.OnTaskStickerCompleted() {
                @Override
                public void onSuccess(List<ImageFolder> listData) {
                    // Counts folders, not items, so new items inside existing folders do not
                    // refresh the cache.
                    if (cache.size() < listData.size()) {
                        onTaskStickerCompleted.onSuccess(listData);
                        aCache.put("sticker_list_url", listData);
                    }

                }

                @Override
                public void onError(String mess) {

                }
            });
            readDataSticker.execute(MyConfig.URL_FOLDER_STICKER);

        } else {
            ReadDataSticker readDataSticker = new ReadDataSticker(new CacheAndServer.OnTaskStickerCompleted() {
                @Override
                public void onSuccess(List<ImageFolder> listData) {
                    onTaskStickerCompleted.onSuccess(listData);
                    aCache.put("sticker_list_url", listData);
                }

                @Override
                public void onError(String mess) {
                    onTaskStickerCompleted.onError(mess);
                }
            });
            readDataSticker.execute(MyConfig.URL_FOLDER_STICKER);

        }
    }


    public interface OnTaskFrameCompleted {
        void onSuccess(List<String> list);
        void onError(String mess);
    }

    public interface OnTaskStickerCompleted {
        void onSuccess(List<ImageFolder> list);
        void onError(String mess);
    }

    /**
     * An AsyncTask runs only once, so each load creates a fresh instance. dataList is written in
     * doInBackground and read in onPostExecute.
     */
    static class ReadDataFrame extends AsyncTask<String, String, String> {
        List<String> dataList = new ArrayList<>();
        OnTaskFrameCompleted listener;

        private ReadDataFrame(OnTaskFrameCompleted listener) {

            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {
            // Stays null when the page fetch throws, and onPostExecute treats null as failure.
            // "OK" only marks success.
            String responseString = null;
            try {
                Document document = Jsoup.connect(MyConfig.URL_FOLDER_FRAME).get();
                if (document != null) {
                    Elements links = document.select("[href]");
                    // Starts at index 1, so the first href element in document order is always
                    // skipped.
                    for (int i = 1; i < links.size(); i++) {
                        Element link = links.get(i);
                        // The raw href is appended directly to URL_BASE, with no separator or
                        // resolution added.
                        String urlFolder = MyConfig.URL_BASE + link.attr("href");
                        dataList.add(urlFolder);
                    }
                }

                responseString = "OK";
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fetch that threw is reported as an error, so nothing partial is shown or cached.
            if (result == null) {
                listener.onError("Failed");
                return;
            }
            listener.onSuccess(dataList);
        }


    }

    /**
     * Two-level scrape: the listing page gives folder links, and each folder page gives item links
     * that become one ImageFolder.
     */
    static class ReadDataSticker extends AsyncTask<String, String, String> {
        List<ImageFolder> dataList = new ArrayList<>();
        OnTaskStickerCompleted listener;

        private ReadDataSticker(OnTaskStickerCompleted listener) {

            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... url) {
            String responseString = null;
            try {
                // Uses the first execute argument as the listing URL. Other arguments are ignored.
                Document document = Jsoup.connect(url[0]).get();
                if (document != null) {
                    Elements links = document.select("[href]");
                    // As in the frame task, the first href on each page is skipped. The same
                    // applies to the inner loop below.
                    for (int i = 1; i < links.size(); i++) {
                        Element link = links.get(i);
                        String urlFolder = MyConfig.URL_BASE + link.attr("href");
                        // A new list for each folder keeps one folder's items from leaking into
                        // the next.
                        List<ImageObj> imageObjList = new ArrayList<>();
                        try {
                            Document folderPage = Jsoup.connect(urlFolder).get();
                            if (folderPage != null) {
                                Elements itemLinks = folderPage.select("[href]");
                                for (int j = 1; j < itemLinks.size(); j++) {
                                    Element itemLink = itemLinks.get(j);
                                    System.out.println("href content: " + itemLink.attr("href"));
                                    String urlItem = MyConfig.URL_BASE + itemLink.attr("href");
                                    // Each item carries only its URL. The first constructor
                                    // argument is passed as null.
                                    imageObjList.add(new ImageObj(null, urlItem));
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failing folder stops the whole scan, and onPostExecute reports
                            // an error.
                            return null;
                        }
                        // Reached only after the folder page loaded, so every stored folder has
                        // its item list.
                        dataList.add(new ImageFolder(imageObjList, urlFolder));
                    }
                }

                responseString = "OK";
            } catch (IOException e) {
                e.printStackTrace();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            // Returning null from either level of the scrape discards the folders gathered so far.
            if (result == null) {
                listener.onError("Failed");
                return;
            }
            listener.onSuccess(dataList);

        }
    }

}
