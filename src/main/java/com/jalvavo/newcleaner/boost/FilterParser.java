/*
 * Parses an INI-style table into in-memory maps from section name to key to value. load may be
 * called more than once and adds to what earlier calls read.
 */
package com.jalvavo.newcleaner.boost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the process filter table: "[section]" lines open a section, "key=value" lines fill it.
 * Blank lines and lines starting with ';' or '#' are skipped.
 */
class FilterParser {

    private final Map<String, Map<String, String>> sections = new HashMap<>();

    void load(Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        Map<String, String> section = null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                // A repeated section header reopens the existing map, so its keys merge and a
                // later value replaces an earlier one.
                section = sections.get(name);
                if (section == null) {
                    section = new HashMap<>();
                    sections.put(name, section);
                }
            } else if (section != null) {
                int eq = line.indexOf('=');
                // Splits at the first '=' only, so a=b=c gives key a and value b=c. A line without
                // '=', or one starting with it, is ignored.
                if (eq > 0) {
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
    }

    /**
     * The value of key in section, or null when either is missing.
     */
    String getValue(String section, String key) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(key);
    }
}
