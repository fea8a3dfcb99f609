/*
 * Decodes percent-encoded URL text and checks whether external storage is mounted. decodeUrl asks
 * isUtf8Encoded once about the whole string, then walks it: '+' becomes a space and plain
 * characters are copied. Each escape is decoded as a two-byte gb2312 pair when that answer is
 * true, or by assembling UTF-8 bits sized by the lead byte when it is false.
 */
package com.cynovik.downloader.util;

import android.os.Environment;

public final class UrlCodec {
    
    public static String decodeUrl(String url) {
        // Computed once for the whole string, so every escape in it is decoded the same way.
        boolean crnt_code_utf8 = isUtf8Encoded(url);	//检查串是否为utf8 编码的
        StringBuilder ret = new StringBuilder();
        byte[] hex = new byte[2];
        for (int i = 0; i < url.length(); ++i) {
            char c = url.charAt(i);
            //encode为+ 号
            if (c == '+') {
                ret.append(' ');
            //encode为% 号
            } else if (c == '%') {
                // A '%' without two following characters is kept as is, so a trailing "%4" yields
                // "%4".
                if (url.length() < 3 + i) {
                    ret.append('%');
                    continue;
                }
                // Non-hex digits after '%' make parseInt throw NumberFormatException out of this
                // method.
                int tmp_utf8 = Integer.parseInt(url.substring(i + 1, 3 + i), 16);
                char crnt_code = '0';
                //若已知为utf 8 则对%E4%BD%A0%E5%A5%BD%C3%EA格式(中文)的字符进行16进制解码操作
                if (crnt_code_utf8) {
                    crnt_code = (char)tmp_utf8;
                    // A byte below 0x80 is a single character, so "%41" gives 'A' and skips its
                    // two hex digits.
                    if ((tmp_utf8 & 0x80) == 0) {
                        ret.append(crnt_code);
                        i += 2;
                        continue;
                    } else {
                        // When the second escape is cut off, only '%' is emitted and the loop
                        // moves on one character, so the rest is copied as plain text.
                        if (url.length() < 6 + i) {
                            ret.append('%');
                            continue;
                        }
                        hex[0] = (byte)crnt_code;
                        // The character at i+3 is taken to be the next '%' without checking; the
                        // second byte comes from i+4 and i+5.
                        tmp_utf8 = Integer.parseInt(url.substring(i + 4, 6 + i), 16);
                        hex[1] = (byte)tmp_utf8;
                        // If the charset lookup throws, the raw six characters are appended
                        // instead.
                        String tmp_gb2312 = url.substring(i, 6 + i);
                        try {
							tmp_gb2312 = new String(hex, "gb2312");
						} catch (Exception e) {
							e.printStackTrace();
						}
                        ret.append(tmp_gb2312);
                        i += 5;
                        continue;
                    }
                //否则按 UTF-8 多字节序列解码
                } else {
                    if ((tmp_utf8 & 0x80) == 0) {
                        crnt_code = (char)tmp_utf8;
                        ret.append(crnt_code);
                        i += 2;
                        continue;
                    } else if ((tmp_utf8 & 0xE0) == 0xC0) {
                        //first three bits are 110
                        if (url.length() < 6 + i) {
                            ret.append('%');
                            continue;
                        }
                        // Two-byte form, five bits then six: "%C3%A9" gives (0x03<<6)|0x29 = 0xE9,
                        // which is 'é'.
                        crnt_code = 0;

                        crnt_code |= (char)((tmp_utf8 & 0x1F) << ((2 - 1) * 6));

                        tmp_utf8 = Integer.parseInt(url.substring(i + 4, 6 + i), 16);

                        crnt_code |= (char)((tmp_utf8 & 0x3F) << ((2 - 2) * 6));

                        ret.append(crnt_code);
                        i += 5;
                    } else if ((tmp_utf8 & 0xF0) == 0xE0) {
                        //first four bits are 1110

                        if (url.length() < 9 + i) {
                            ret.append('%');
                            continue;
                        }
                        // Three-byte form, four, six and six bits: "%E2%82%AC" gives
                        // 0x2000|0x80|0x2C = 0x20AC.
                        crnt_code = 0;

                        crnt_code |= (char)((tmp_utf8 & 0x0F) << ((3 - 1) * 6));

                        tmp_utf8 = Integer.parseInt(url.substring(i + 4, 6 + i), 16);

                        crnt_code |= (char)((tmp_utf8 & 0x3F) << ((3 - 2) * 6));

                        tmp_utf8 = Integer.parseInt(url.substring(i + 7, 9 + i), 16);

                        crnt_code |= (char)((tmp_utf8 & 0x3F) << ((3 - 3) * 6));

                        ret.append(crnt_code);
                        i += 8;
                    } else if ((tmp_utf8 & 0xF8) == 0xF0) {
                        //first five bits are 11110
                        if (url.length() < 12 + i) {
                            ret.append('%');
                            continue;
                        }
                        // Four-byte form: three bits then three groups of six, shifted into one
                        // char, consuming twelve characters.
                        crnt_code = 0;

                        crnt_code |= (char)((tmp_utf8 & 0x07) << ((4 - 1) * 6));

                        tmp_utf8 = Integer.parseInt(url.substring(i + 4, 6 + i), 16);

                        crnt_code |= (char)((tmp_utf8 & 0x3F) << ((4 - 2) * 6));

                        tmp_utf8 = Integer.parseInt(url.substring(i + 7, 9 + i), 16);

                        crnt_code |= (char)((tmp_utf8 & 0x3F) << ((4 - 3) * 6));

                        tmp_utf8 = Integer.parseInt(url.substring(i + 10, 12 + i), 16);

                        crnt_code |= (char)((tmp_utf8 & 0x3F) << ((4 - 4) * 6));

                        ret.append(crnt_code);
                        i += 11;
                    } else {
                        //unknown char
                        c = '?';
                        // Any other lead byte, such as a lone continuation byte, becomes '?' and
                        // consumes three characters.
                        ret.append(c);
                        i += 2;
                    }
                    continue;
                }
            } else {
                ret.append(c);
            }
        }
        return ret.toString();
    }
    
    /**
     * Returns false when an escape is cut short or holds non-hex digits, or when an odd run of
     * escapes ends at a plain character. At the first lead byte from 0xE4 to 0xE9, it stops with a
     * verdict from the next two bytes. Otherwise it returns true, including for empty text.
     */
    public static boolean isUtf8Encoded(String url) {
        char[] code = url.toCharArray();
        String hex = "0123456789abcdefABCDEF";
        String hex_code = null;
        boolean ret = true;
        int level = 0;
        for (int i = 0; i < code.length; ++i) {
            char crnt = code[i];
            if (crnt == '%')
            {
                level++; 
                // Needs two characters after '%', so "%4" at the end returns false.
                if (i + 2 > code.length - 1) {
                    ret = false;
                    break;
                }

                hex_code = url.substring(i + 1, 3 + i);
                if (hex.indexOf(hex_code.charAt(0)) == -1 ||
                    hex.indexOf(hex_code.charAt(1)) == -1) {
                    ret = false;
                    break;
                }

                int tmp = Integer.parseInt(hex_code, 16);

                // lead byte in 0xE4..0xE9: inspect the two bytes that follow
                if (tmp > 127 && tmp >= 228 && tmp <= 233) {
                    // With fewer than nine characters left from this '%', the three-escape pattern
                    // cannot be checked, and the answer is true.
                    if (i + 2 + 6 > code.length - 1) {
                        ret = true;
                        break;
                    }
                    //继续检查接下来的6位是否符合规则

                    hex_code = url.substring(i + 4, 2 + 4 + i);
                    if (hex.indexOf(hex_code.charAt(0)) == -1 ||
                        hex.indexOf(hex_code.charAt(1)) == -1) {
                        ret = false;
                        break;
                    }
                    tmp = Integer.parseInt(hex_code, 16);
                    int tmp2;
                    hex_code = url.substring(i + 7, 2 + i + 7);
                    if (hex.indexOf(hex_code.charAt(0)) == -1 ||
                        hex.indexOf(hex_code.charAt(1)) == -1) {
                        ret = false;
                        break;
                    }
                    tmp2 = Integer.parseInt(hex_code, 16);
                    // Both follow bytes in 0x80..0xBF give false; any other pair gives true, as
                    // "%E4%41%42" does.
                    if (tmp >= 128 && tmp <= 191 && tmp2 >= 128 && tmp2 <= 191) {
                        ret = false;
                        break;
                    }

                    ret = true;
                    break;
                } else {
                    // Skips the two hex digits so they are not counted as plain characters.
                    i += 2;
                }
            } else {
                // level counts the escapes in the current run plus one for the plain character
                // that ends it: "%41a" makes it 2 and returns false, while "%41%42a" makes it 3
                // and resets.
                if (level > 0) {
                    ++level;
                    if (level % 2 == 0) {
                        //utf8 char bytes number must be even
                        ret = false;
                        break;
                    } else {
                        level = 0;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * True only when the state equals MEDIA_MOUNTED; a thrown exception is printed and gives
     * false.
     */
    public static boolean isExternalStorageMounted() {
        try {
            String ext_sdcard_status = Environment.getExternalStorageState();
            if (ext_sdcard_status.equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
