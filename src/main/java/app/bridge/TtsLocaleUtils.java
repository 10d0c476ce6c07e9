/*
 * Pure helpers that classify text-to-speech locales and engine packages. toChineseLocaleTag serves
 * both the voice listing and the check of a chosen voice, and isOemPackage tests an engine package
 * name against a fixed prefix list.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;
import kotlin.text.StringsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

/// TTS locale 归一化（纯函数，无 Android 依赖）。
public abstract class TtsLocaleUtils {

    /// 中文语言码白名单，BCP-47 中 macrolanguage（zh）与 ISO 639-2 三字符匹配（chi / zho）。
    public static final Set<String> chineseLanguages = SetsKt.setOf(new String[]{"zh", "chi", "zho"});

    /// 中文 locale 归一化为 `zh-<子标签>` 风格（如 zh-CN / zh-TW / zh-HK）；非中文返回 null。
    ///
    /// 转换规则：
    /// - 例：`zh-CN` → `zh-CN`、`chi-TW` → `zh-TW`；
    /// - 语言码 zh / chi / zho（不区分大小写）→ 归一为 `zh-<其余子标签>`（无子标签时回退 zh-CN）。
    public static String toChineseLocaleTag(Locale locale) {
        // Only the language is lowercased for the whitelist test; the subtags used below come from
        // toLanguageTag unchanged.
        final String lang = locale.getLanguage().toLowerCase(Locale.ROOT);
        if (!chineseLanguages.contains(lang)) return null;
        final String tag = locale.toLanguageTag();
        // Splitting on '-' and dropping the first segment replaces whatever language code was
        // present with zh. For example zh-Hant-TW splits into [zh, Hant, TW], the two remaining
        // segments are copied, and the result is zh-Hant-TW.
        final List segs = StringsKt.split(tag, new char[]{'-'}, false, 0);
        final int tailCount = segs.size() - 1;
        final List tail;
        // A bare language such as zh leaves no remaining segments, so the joined region is empty
        // and the method returns zh-CN.
        if (tailCount <= 0) tail = EmptyList.INSTANCE;
        else if (tailCount == 1) {
            if (segs.isEmpty()) throw new NoSuchElementException("List is empty.");
            tail = CollectionsKt.listOf(segs.get(segs.size() - 1));
        }
        else {
            final ArrayList acc = new ArrayList(tailCount);
            if (segs instanceof RandomAccess) {
                final int size = segs.size();
                for (int i = 1; i < size; i++) acc.add(segs.get(i));
            } else {
                final Iterator it = segs.listIterator(1);
                while (it.hasNext()) acc.add(it.next());
            }
            tail = acc;
        }
        // A limit of -1 means no truncation, so every remaining segment is joined.
        final String region = CollectionsKt.joinToString(tail, "-", "", "", -1, "...", null);
        if (region.length() == ((CharSequence) "").length()) return "zh-CN";
        return "zh-" + region;
    }

    /// OEM 内置引擎 package 前缀黑名单。
    ///
    /// 包名非空且不以黑名单前缀开头时返回 true，否则返回 false。
    public static boolean isOemPackage(String engine) {
        // Null, empty or whitespace-only names return false before any prefix is compared.
        if (engine == null || StringsKt.isBlank(engine)) return false;
        final List prefixes = CollectionsKt.listOf(new String[]{"com.oplus.", "com.oppo.", "com.heytap."});
        for (Object prefix : prefixes) {
            // Matching is case-sensitive, and a match on any listed prefix returns false.
            if (StringsKt.startsWith(engine, (String) prefix, false)) return false;
        }
        return true;
    }
}
