/*
 * Backs the search screen by opening result or book detail pages, loading hot-search keywords,
 * fetching keyword suggestions and managing stored search history. Hot searches come from a
 * day-long SharedPreferences cache that holds one JSON list per gender. readCachedHotSearches
 * reads the list for the configured gender, and pickHotSearches turns it into a random, sorted
 * subset; on a miss, the server response is saved by saveHotSearches and read back through the
 * same path. searchHistory, deleteHistory and searchAssociate take positions that index into the
 * lists kept from the last loadHistory or fetchAssociate, so they act only after those have
 * delivered. release closes the history database and drops both kept lists.
 */
package com.zaldeto.reader.bookstore.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.bookstore.api.SearchApi;
import com.zaldeto.reader.bookstore.dao.SearchHistoryDao;
import com.zaldeto.reader.bookstore.db.mapping.SearchHistoryMapping;
import com.zaldeto.reader.bookstore.mapping.search.HotSearch;
import com.zaldeto.reader.bookstore.mapping.search.HotSearchParam;
import com.zaldeto.reader.bookstore.mapping.search.HotSearchResult;
import com.zaldeto.reader.bookstore.mapping.search.HotSearchWrap;
import com.zaldeto.reader.bookstore.mapping.search.SearchAssociateParam;
import com.zaldeto.reader.bookstore.mapping.search.SearchAssociateResult;
import com.zaldeto.reader.bookstore.mapping.search.SearchParam;
import com.zaldeto.reader.bookstore.presenter.callback.HistoryCallback;
import com.zaldeto.reader.bookstore.presenter.callback.HotSearchCallback;
import com.zaldeto.reader.bookstore.presenter.callback.KeywordCallback;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.bookstore.ui.activity.SearchResultActivity;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.callback.BookDetailSource;
import com.zaldeto.reader.common.config2.AppConfigStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Presenter layer for search feature.
 */
public class SearchModelImpl implements SearchModel {

    /**
     * Shared by the page openers and the preference helpers; the helpers fall back to the
     * application instance when it is null, while the open methods then do nothing.
     */
    private Context context = null;
    /**
     * Suggestions from the last successful fetchAssociate, used by searchAssociate to resolve
     * positions; it is set to null on an empty or failed fetch, so old positions then open
     * nothing.
     */
    private ArrayList<String> associateKeywords = null;
    /**
     * History rows from the last loadHistory, kept so searchHistory and deleteHistory can map a
     * list position back to a keyword; deleteHistory removes rows here as well as in the database,
     * so later positions shift down by one.
     */
    private ArrayList<SearchHistoryMapping> historyItems = null;
    private SearchHistoryDao historyDb = null;

    /**
     * Preference file for the hot-search cache: a JSON list under KEY_MALE, another under
     * KEY_FEMALE, and the save time in milliseconds under KEY_TIME.
     */
    private static final String PREFS_NAME = "HotSearch";
    private static final String KEY_MALE = "keyword_male";
    private static final String KEY_FEMALE = "keyword_female";
    private static final String KEY_TIME = "time";

    /**
     * Maximum number of history rows loadHistory requests from the database.
     */
    private static final int HISTORY_LIMIT = 20;

    public SearchModelImpl(Context context) {
        this.context = context;
        // Each instance creates its own history DAO here, which release closes.
        historyDb = new SearchHistoryDao(this.context);
    }

    @Override
    public void search(String keyword) {
        if (null != context) {
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException.
            SearchResultActivity.start((Activity)context, keyword);
        }
    }

    @Override
    public void openHotSearch(HotSearch data) {
        if (null != context && null != data) {
            // Type 3 opens the book detail page, other types open the search result page
            if (data.type == SearchParam.SEARCH_TYPE_BOOK_NAME) {
                BookDetailSource source = new BookDetailSource(14);
                BookDetailActivity.start(context, data.id, source);
            } else {
                // Other types pass both the type and the name to the result page, whereas search
                // passes only a keyword.
                SearchResultActivity.start((Activity)context, data.type, data.name);
            }
        }
    }

    @Override
    public void loadHotSearch(final HotSearchCallback callback) {
        // A usable cache answers synchronously with no request; an expired cache, or one that
        // yields no entries, falls through to the server.
        List<HotSearch> hotSearches = readCachedHotSearches();
        if (null != hotSearches && hotSearches.size() > 0) {
            if (null != callback) {
                callback.onLoaded(hotSearches);
            }
        } else {
            HotSearchParam params = new HotSearchParam();
            SearchApi.getHotSearch(new HttpResponseListener<HotSearchResult>(HotSearchResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object data) {
                    onHotSearchResult((HotSearchResult) data);
                }

                public void onHotSearchResult(final HotSearchResult result) {
                    if (null != result && null != result.dataJson) {
                        saveHotSearches(result.dataJson);
                        if (null != callback) {
                            // The result is read back through the cache rather than taken straight
                            // from the response, so it gets the same gender choice and random
                            // sorted subset as a cache hit; it can still be null if the response
                            // had no keyword lists.
                            callback.onLoaded(readCachedHotSearches());
                        }
                    } else {
                        if (null != callback) {
                            callback.onLoaded(null);
                        }
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult error) {
                    if (null != callback) {
                        callback.onFailed(error.getReason());
                    }
                }
            }), context, params);
        }
    }

    @Override
    public void loadHistory(HistoryCallback callback) {
        if (historyDb != null) {
            // The cast assumes findLatest returns an ArrayList; the list is kept for position
            // lookups and is also the one handed to the callback.
            historyItems = (ArrayList<SearchHistoryMapping>) historyDb.findLatest(HISTORY_LIMIT);
            if (null != callback) {
                callback.onLoaded(historyItems);
            }
        } else {
            if (null != callback) {
                callback.onFailed("database open failed");
            }
        }
    }

    @Override
    public void clearHistory() {
        if (historyDb != null) {
            // Both the database rows and the kept list are cleared, but no callback runs, so the
            // caller has to refresh its own display.
            historyDb.deleteAll();
        }
        if (historyItems != null) {
            historyItems.clear();
        }
    }

    @Override
    public void fetchAssociate(final KeywordCallback callback, final String keyword) {
        SearchAssociateParam params = new SearchAssociateParam();
        params.keywords = keyword;
        SearchApi.getSearchAssociate(new HttpResponseListener<SearchAssociateResult>(SearchAssociateResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object data) {
                onAssociateResult((SearchAssociateResult) data);
            }

            public void onAssociateResult(final SearchAssociateResult result) {
                if (null != result && null != result.dataJson) {
                    // Kept so that a later searchAssociate(position) can resolve the tapped
                    // suggestion against the list the callback received.
                    associateKeywords = (ArrayList<String>) result.dataJson;
                    if (null != callback) {
                        callback.onLoaded(result.dataJson);
                    }
                } else {
                    associateKeywords = null;
                    if (null != callback) {
                        callback.onLoaded(null);
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult error) {
                associateKeywords = null;
                if (null != callback) {
                    callback.onFailed(error.getReason());
                }
            }
        }), context, params);
    }

    @Override
    public void searchHistory(int position) {
        // The bounds check turns a stale or out-of-range position into a no-op, including before
        // loadHistory has run.
        if (null != historyItems && historyItems.size() > position && position >= 0) {
            SearchHistoryMapping histItem = historyItems.get(position);
            if (null != histItem) {
                search(histItem.keyword);
            }
        }
    }

    @Override
    public void deleteHistory(int position){
        if (null != historyItems && historyItems.size() > position && position >= 0) {
            SearchHistoryMapping histItem = historyItems.get(position);
            if (null != histItem) {
                // The row is removed from the kept list as well as from the database, so the
                // entries after position move down by one.
                historyItems.remove(position);
                historyDb.deleteByKeyword(histItem.keyword);
            }
        }
    }

    @Override
    public void searchAssociate(int position) {
        if (null != associateKeywords && associateKeywords.size() > position && position >= 0) {
            String keyword = associateKeywords.get(position);
            if (null != keyword) {
                search(keyword);
            }
        }
    }

    @Override
    public void release() {
        if (null != historyDb) {
            // After release both lists are null, so position-based calls do nothing.
            historyDb.close();
        }
        if (null != associateKeywords) {
            associateKeywords.clear();
            associateKeywords = null;
        }
        if (null != historyItems) {
            historyItems.clear();
            historyItems = null;
        }
    }

    /**
     * Randomly selects up to 6 entries of type 3 and up to 6 entries of type 1
     * from the provided list and returns them sorted by index letter.
     *
     * @param allItems the complete list of hot search entries
     * @return a sorted subset, or {@code null} if input is null or empty
     */
    private List<HotSearch> pickHotSearches(List<HotSearch> allItems) {
        if (null == allItems || allItems.size() == 0) {
            return null;
        }

        // The result holds at most 12 entries, 6 of each kept type, and entries of any other type
        // are dropped. For example, 10 book entries and 4 tag entries give 6 books and all 4 tags
        // before sorting.
        final int BOOK_COUNT_LIMIT = 6;
        final int CATEGORY_COUNT_LIMIT = 6;

        List<HotSearch> result = new ArrayList<>();
        List<HotSearch> bookList = new ArrayList<>();
        List<HotSearch> categoryList = new ArrayList<>();

        for (int i = 0; i < allItems.size(); i++) {
            HotSearch item = allItems.get(i);
            if (null != item) {
                if (item.type == SearchParam.SEARCH_TYPE_BOOK_NAME) {
                    bookList.add(item);
                } else if (item.type == SearchParam.SEARCH_TYPE_TAG) {
                    categoryList.add(item);
                }
            }
        }

        // Randomly pick book entries up to the limit
        int bookCount = 0;
        // Each pick is removed from its pool, so no entry appears twice, and a pool smaller than
        // the limit is taken whole.
        while (null != bookList && bookList.size() > 0 && bookCount < BOOK_COUNT_LIMIT) {
            int index = (int) (Math.random() * (bookList.size() - 1));
            HotSearch item = bookList.remove(index);
            if (null != item) {
                result.add(item);
                bookCount++;
            }
        }

        // Randomly pick category entries up to the limit
        int categoryCount = 0;
        while (null != categoryList && categoryList.size() > 0 && categoryCount < CATEGORY_COUNT_LIMIT) {
            int index = (int) (Math.random() * (categoryList.size() - 1));
            HotSearch item = categoryList.remove(index);
            if (null != item) {
                result.add(item);
                categoryCount++;
            }
        }

        // Sort combined list by index letter
        Collections.sort(result, new HotSearchComparator());
        return result;
    }

    /**
     * Compares two {@link HotSearch} entries by the index letter of their names.
     */
    private class HotSearchComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            HotSearch h1 = (HotSearch) o1;
            HotSearch h2 = (HotSearch) o2;
            return compareNames(h1, h2);
        }

        private int compareNames(HotSearch h1, HotSearch h2) {
            String indexStr = indexLetterOf(h1.name);
            String indexStr2 = indexLetterOf(h2.name);

            // '#' (an empty name, or a first character that is neither a Latin letter nor readable
            // by pinyin4j) sorts after the letters. Other index letters compare alphabetically, so
            // 'B' comes before 'Z'.
            if ((indexStr.equals("@")) || (indexStr2.equals("#"))) {
                return -1;
            } else if ((indexStr.equals("#")) || (indexStr2.equals("@"))) {
                return 1;
            } else {
                return indexStr.compareTo(indexStr2);
            }
        }
    }

    /**
     * Extracts the index letter for sorting: the upper-case first letter,
     * the upper-case pinyin initial of a Chinese first character,
     * or "#" for other characters or empty strings.
     *
     * @param input the string to extract from
     * @return the index letter
     */
    private String indexLetterOf(String input) {
        if (TextUtils.isEmpty(input)) {
            return "#";
        }

        String index;
        String firstChar = "" + input.charAt(0);
        String letterPattern = "[a-zA-Z]";
        // A Latin letter is upper-cased directly, so "abc" gives "A"; anything else goes to
        // pinyin4j, which returns null for characters it has no reading for, such as digits.
        if (new String(firstChar).matches(letterPattern)) {
            index = new String(firstChar).toUpperCase();
        } else {
            String[] hanyuPinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(input.charAt(0));
            if (hanyuPinyinStringArray != null && hanyuPinyinStringArray.length != 0) {
                // The first letter of the first listed reading is used, so a character with
                // several readings sorts by whichever reading pinyin4j lists first.
                index = hanyuPinyinStringArray[0].substring(0, 1).toUpperCase();
            } else {
                index = "#";
            }
        }
        return index;
    }

    /**
     * Persists hot search data to SharedPreferences as JSON.
     * Saves male and female categories separately.
     *
     * @param hotSearchWrap the hot search data wrapper
     */
    private void saveHotSearches(HotSearchWrap hotSearchWrap) {
        // A missing or empty keyword list leaves the previous cache and its timestamp untouched.
        if (null == hotSearchWrap || null == hotSearchWrap.keyword || hotSearchWrap.keyword.size() == 0) {
            return;
        }

        Context saveContext = (null == context) ? ZaldeToApplication.getInstance() : context;
        SharedPreferences prefs = saveContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Index 0 is stored as the male list and index 1 as the female list; a single list is
        // stored under both keys so that either gender can read it.
        if (hotSearchWrap.keyword.size() > 1) {
            editor.putString(KEY_MALE, JsonUtils.toJsonString(hotSearchWrap.keyword.get(0))).commit();
            editor.putString(KEY_FEMALE, JsonUtils.toJsonString(hotSearchWrap.keyword.get(1))).commit();
        } else {
            String maleData = JsonUtils.toJsonString(hotSearchWrap.keyword.get(0));
            editor.putString(KEY_MALE, maleData).commit();
            editor.putString(KEY_FEMALE, maleData).commit();
        }

        // readCachedHotSearches measures expiry from this timestamp.
        editor.putLong(KEY_TIME, System.currentTimeMillis()).commit();
    }

    /**
     * Reads cached hot search data from SharedPreferences.
     * Empties the cache if it is older than 24 hours.
     *
     * @return processed list of hot search entries, or {@code null} if the cache is expired or empty
     */
    private List<HotSearch> readCachedHotSearches() {
        // Sex values: 1 = male, 2 = female
        final int MALE = 1;
        final int FEMALE = 2;

        Context readContext = (null == context) ? ZaldeToApplication.getInstance() : context;
        SharedPreferences prefs = readContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String raw = null;

        // Cache expires after 24 hours (86400 * 1000 ms)
        final int CACHE_EXPIRY_MS = 86400 * 1000;

        // Check for cache expiration
        long cacheTime = prefs.getLong(KEY_TIME, 0);
        // A timestamp of 0 means nothing was saved, so the gender key is read and yields null.
        // Math.abs also expires the cache when the clock has moved back by more than a day. Expiry
        // clears the whole file, so loadHotSearch refetches.
        if (cacheTime > 0 && Math.abs(System.currentTimeMillis() - cacheTime) > CACHE_EXPIRY_MS) {
            clearHotSearchCache();
        } else {
            String genderKey = null;
            int gender = AppConfigStore.getInstance().getDefaultSex();
            // Any value other than FEMALE, for example 0 or 3, is read as male.
            gender = (gender == FEMALE) ? FEMALE : MALE;
            if (gender == FEMALE) {
                genderKey = KEY_FEMALE;
            } else {
                genderKey = KEY_MALE;
            }
            raw = prefs.getString(genderKey, null);
        }

        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        // The parsed list always goes through pickHotSearches, so each read yields a new random
        // subset of the cached entries.
        List<HotSearch> allItems = JsonUtils.parseList(raw, HotSearch.class);
        return pickHotSearches(allItems);
    }

    /**
     * Clears all hot search cache data from SharedPreferences.
     */
    private void clearHotSearchCache() {
        Context clearContext = (null == context) ? ZaldeToApplication.getInstance() : context;
        SharedPreferences prefs = clearContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear also removes the timestamp, so the next read sees cacheTime 0 and finds no lists.
        editor.clear().commit();
    }
}
