/*
 * Keeps a process-wide, sorted list of fonts found in fixed system and data directories, plus a
 * cache of typefaces built from them. The list is filled once, when getInstance first creates the
 * singleton: each file is opened, a family name is read from its name table, and the first file
 * seen for a name is kept. getFont looks a family up ignoring case, and getTypeface turns a font
 * and style into a cached Typeface, using the platform default for the Default family.
 */
package com.valbelia.baf;

import android.graphics.Typeface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {

    /**
     * Created on the first getInstance call and kept for the life of the process, so fonts added
     * to disk later are not listed.
     */
    private static FontManager instancePtr = null;
    private List<Font> mFonts;
    /**
     * Names already added; lookups are exact, so two files whose names differ only in case are
     * both kept.
     */
    private Map<String, Boolean> mFontsMap;
    private Map<String, Typeface> mTypefaceMap;

    private FontManager() {
        loadFonts();
    }

    public static FontManager getInstance() {
        if(instancePtr == null)
            instancePtr = new FontManager();
        return instancePtr;
    }

    public List<Font> getFonts() {
        return mFonts;
    }

    public Font getFont(String family) {
        Font foundFont = null;
        for(Font f : mFonts) {
            // Returns the first match or null; of two families differing only in case, the one
            // sorted first wins.
            if(f.family.equalsIgnoreCase(family)) {
                foundFont = f;
                break;
            }
        }
        return foundFont;
    }

    public Typeface getTypeface(Font font, FontStyle style) {
        Typeface tf;
        int tstyle = Typeface.NORMAL;
        if(style == FontStyle.BOLD)
            tstyle = Typeface.BOLD;
        else if(style == FontStyle.ITALICS)
            tstyle = Typeface.ITALIC;
        else if(style == FontStyle.BOLD_ITALICS)
            tstyle = Typeface.BOLD_ITALIC;
        // The key joins path and platform style, for example "/system/fonts/A.ttf-1" for bold; the
        // default font has a null path, giving keys like "null-0".
        String key = String.format("%s-%d", font.filename, tstyle);
        tf = mTypefaceMap.get(key);
        if(tf == null) {
            if(font.family.equalsIgnoreCase(Font.DEFAULT_FAMILY)) {
                tf = Typeface.defaultFromStyle(tstyle);
            } else {
                tf = Typeface.create(Typeface.createFromFile(font.filename), tstyle);
            }
            mTypefaceMap.put(key, tf);
        }
        return tf;
    }

    private void loadFonts() {
        // Directories are scanned in this order, so for a duplicate family the earliest directory
        // and listing position decide which file is kept.
        String[] dirs = new String[] {"/system/fonts", "/system/font", "/data/fonts", "/data/font"};
        mFonts = new ArrayList<Font>();
        mFonts.add(Font.createDefault());
        mFontsMap = new HashMap<String, Boolean>();
        mFontsMap.put(Font.DEFAULT_FAMILY, new Boolean(true));
        mTypefaceMap = new HashMap<String, Typeface>();

        for(String dir: dirs) {
            File directory = new File(dir);
            if (directory.exists()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file: files) {
                        String fontName = findFontName(file.getAbsolutePath());
                        if (fontName != null) {
                            if(mFontsMap.get(fontName) != null)
                                continue;
                            Logger.d("Add font %s", fontName);
                            Font font = new Font();
                            font.family = fontName;
                            font.filename = file.getAbsolutePath();
                            font.stylesSupported = getStylesSupported(fontName, file.getAbsolutePath());
                            mFonts.add(font);
                            mFontsMap.put(fontName, new Boolean(true));
                        }
                    }
                }
            }
        }
        // Sorting happens after the scan, so Default takes its alphabetical place rather than
        // staying first.
        Collections.sort(mFonts, new Comparator<Font>() {
            @Override
            public int compare(Font lhs, Font rhs) {
                return lhs.family.compareToIgnoreCase(rhs.family);
            }
        });
    }

    private String findFontName(String filename) {
        RandomAccessFile fh = null;
        try {
            fh = new RandomAccessFile(filename, "r");
            // All reads are big-endian; a file whose first dword is neither accepted value is not
            // treated as a font.
            int version = readDword(fh);
            if (version != 0x74727565 && version != 0x00010000)
                return null;
            int numTables = readWord(fh);
            // The three skipped words complete the 12-byte header; each directory entry that
            // follows is 16 bytes of tag, checksum, offset and length.
            readWord(fh); // skip
            readWord(fh); // skip
            readWord(fh); // skip
            for (int i = 0; i < numTables; i++) {
                int tag = readDword(fh);
                readDword(fh); // checksum
                int offset = readDword(fh);
                int length = readDword(fh);
                if (tag != 0x6E616D65)
                    continue;

                byte[] table = new byte[length];
                fh.seek(offset);
                read(fh, table);
                int count = getWord(table, 2);
                int string_offset = getWord(table, 4);
                for (int record = 0; record < count; record++) {
                    /**
                     * Records follow a 6-byte table header and take 12 bytes each, so record 2
                     * starts at 2 * 12 + 6 = 30, with its length and offset at +8 and +10.
                     */
                    int record_offset = record * 12 + 6;
                    int platformID = getWord(table, record_offset);
                    int nameid_value = getWord(table, record_offset + 6);
                    if (nameid_value == 4 && platformID == 1) {
                        int name_length = getWord(table, record_offset + 8);
                        int name_offset = getWord(table, record_offset + 10);
                        // The record's offset is relative to the string area; with the area at 100
                        // and an offset of 20, the text starts at byte 120.
                        name_offset = name_offset + string_offset;
                        // Records whose string does not lie inside the table are skipped.
                        if (name_offset < 0 || name_offset + name_length > table.length)
                            continue;
                        return new String(table, name_offset, name_length);
                    }
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (fh != null) {
                try {
                    fh.close();
                } catch (IOException e) {
                }
            }
        }
        // Unreadable files, short reads and fonts without a matching record all give null, so
        // loadFonts skips them.
        return null;
    }

    private int readByte(RandomAccessFile fh) throws IOException {
        return fh.read() & 0xff;
    }

    private int readWord(RandomAccessFile fh) throws IOException {
        int b1 = readByte(fh);
        int b2 = readByte(fh);
        return b1 << 8 | b2;
    }

    private int readDword(RandomAccessFile fh) throws IOException {
        int b1 = readByte(fh);
        int b2 = readByte(fh);
        int b3 = readByte(fh);
        int b4 = readByte(fh);
        return b1 << 24 | b2 << 16 | b3 << 8 | b4;
    }

    private void read(RandomAccessFile fh, byte[] data) throws IOException {
        if (fh.read(data) != data.length)
            throw new IOException();
    }

    private int getWord(byte[] data, int offset) {
        int b1 = data[offset] & 0xff;
        int b2 = data[offset + 1] & 0xff;
        return b1 << 8 | b2;
    }

    private FontStyle getStylesSupported(String fontName, String filename) {
        // Every scanned font reports all styles; neither the name nor the path is examined.
        return FontStyle.ALL;
    }
}
