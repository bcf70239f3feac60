package vn.os.remotehd.v2.sm.libs;

import java.text.Normalizer;

public class StringHelper {

    /**
     * Vietnamese text without its diacritics, đ and Đ as d and D; every other character stays.
     */
    public static String convertVnToAscii(String s) {
        if (s == null) return null;
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD);
        // NFD splits a letter such as ế into e plus combining marks, which \p{M} removes; đ has no
        // decomposition, which is why it is replaced by hand.
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
