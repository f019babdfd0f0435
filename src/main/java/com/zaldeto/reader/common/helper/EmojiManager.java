/*
 * Loads an asset list of emoji, each mapped to a mipmap resource, and turns bracketed keys in text
 * into image spans. The single instance parses the config once in its constructor, filling an
 * ordered EmojiInfo list and a key-to-resource map that buildEmojiSpans reads. release empties
 * both and drops the instance, so the next getInstance parses the config again.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理类
 */

public class EmojiManager {

    private static EmojiManager instance = null;
    /**
     * Both stay null when the context is null or the asset can't be read; getEmojiInfos then
     * returns null and buildEmojiSpans adds no spans.
     */
    private List<EmojiInfo> emojiInfos = null;
    private Map<String, Integer> emojiKeyToResId = null;

    private EmojiManager(Context context) {
        parseConfig(context);
    }

    /**
     * The context is only used by the call that creates the instance; later calls ignore it.
     */
    public static EmojiManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EmojiManager.class) {
                if (instance == null) {
                    instance = new EmojiManager(context);
                }
            }
        }

        return instance;
    }

    private List<String> readConfigLines(Context context) {
        if (context == null) {
            return null;
        }
        List<String> lines = null;
        InputStream is = null;
        BufferedReader bReader = null;

        try {
            lines = new ArrayList<>();

            is = context.getResources().getAssets().open("EmojiConfig");
            bReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = bReader.readLine()) != null) {
                lines.add(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A read error yields null rather than a partial list, so parseConfig builds nothing.
            lines = null;
        }

        return lines;
    }

    /**
     * 解析配置文件
     */
    private void parseConfig(Context context) {
        if (context == null) {
            return;
        }

        List<String> lines = readConfigLines(context);
        if (lines == null) {
            return;
        }

        emojiInfos = new ArrayList<>();
        emojiKeyToResId = new HashMap<>();

        try {
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                // Each line must be exactly "file.ext,key"; e.g. "smile.png,[smile]" gives name
                // "smile" and key "[smile]". Lines with no comma or with more than one are
                // skipped.
                String[] splits = line.split(",");
                if (splits == null || splits.length != 2) {
                    continue;
                }

                // A first part without a dot makes substring throw; the outer catch then ends
                // parsing and keeps the entries added so far.
                String name = splits[0].substring(0, splits[0].lastIndexOf(".")).trim();
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // getIdentifier returns 0 when no mipmap has that name, so such lines are skipped.
                int resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
                if (resId == 0) {
                    continue;
                }

                EmojiInfo emoji = new EmojiInfo();
                emoji.setResId(resId);
                emoji.setName(name);
                // The key is stored untrimmed and must match the text exactly. A repeated key
                // appears twice in the list, but the map keeps the later resource.
                emoji.setKey(splits[1]);
                emojiInfos.add(emoji);

                emojiKeyToResId.put(splits[1], resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SpannableString buildEmojiSpans(Context context, CharSequence content, int textSize) {
        if (context == null || TextUtils.isEmpty(content)) {
            return null;
        }

        SpannableString spannableString = new SpannableString(content);
        // Matches a bracketed run of CJK ideographs in that range, letters, digits or underscores,
        // e.g. "[smile]".
        Pattern pattern = Pattern.compile("\\[[一-龥\\w]+\\]"); // 匹配[***]
        Matcher matcher = pattern.matcher(spannableString);
        String emojiKey = null;

        while (matcher.find()) {
            emojiKey = matcher.group();
            if (TextUtils.isEmpty(emojiKey) || emojiKeyToResId == null) {
                continue;
            }

            Integer resId = emojiKeyToResId.get(emojiKey);
            if (resId == null) {
                // An unknown key ends the scan, so later keys in the same text stay as plain text.
                break;
            }

            if (resId > 0) {
                // Icons are drawn a fifth larger than the text, e.g. textSize 40 gives 48 by 48
                // pixels.
                int emojiPx = (int) (textSize * 1.2);
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, emojiPx, emojiPx);
                ImageSpan imageSpan = new ImageSpan(drawable);
                spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    public List<EmojiInfo> getEmojiInfos() {
        return emojiInfos;
    }

    public static void release() {
        if (instance != null) {
            if (instance.emojiInfos != null) {
                instance.emojiInfos.clear();
                instance.emojiInfos = null;
            }

            if (instance.emojiKeyToResId != null) {
                instance.emojiKeyToResId.clear();
                instance.emojiKeyToResId = null;
            }

            instance = null;
        }
    }

    public static class EmojiInfo {
        private int resId;
        private String name;
        private String key;

        public int getResId() {
            return resId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
