/*
 * Lays out strings from sprite resources: draws numbers as digit sprites, splits text on newlines,
 * and wraps text to a pixel width using measured string widths. The three string methods share one
 * static buffer, clearing it before use and after copying it into the returned array. wrapAll
 * applies wrapText to every string of a resource.
 */
package game.text;

import app.sprite.SpriteData;
import com.calvotor.mobile.framework.c.Graphics;
import java.util.Vector;

public final class TextLayout {
   private static Vector STRING_BUFFER = new Vector();
   private static final char[] STRING_PUNCT_FULL = new char[]{'。', '，', '？', '！', '.', ',', '?', '!'};

   public static void drawNumber(Graphics g, SpriteData spr, int base, int num, int x, int y, int spc, int align) {
      // Counts digits, so 0 gives 1. With align bit 8 the number is right-aligned at x: 305 with
      // spacing 8 at x 100 draws 3, 0, 5 at 76, 84, 92.
      int len = 1;

      for(int n = num; n / 10 > 0; n /= 10) {
         ++len;
      }

      if ((align & 8) > 0) {
         x -= spc * len;
      }

      for(int s = len - 1; s >= 0; --s) {
         int cx = x + spc * (len - s - 1);
         int div = 1;

         for(int j = 0; j < s; ++j) {
            div *= 10;
         }

         // Each digit is drawn by passing base plus that digit.
         spr.paintSequence(g, cx, y, null, 19, base + num / div % 10, 0, 0, 0);
      }

   }

   public static String[] wrapText(SpriteData spr, int strid, int seq, int width) {
      String str = spr.getString(strid, seq);
      String full = "";
      int start = 0;

      int end;
      // newlines are dropped; '|' marks a forced line break
      while((end = str.indexOf("\n", start)) >= 0) {
         full = String.valueOf(full) + str.substring(start, end);
         start = end + 1;
      }

      // Newlines vanish without a space, so "a\nb" wraps as "ab".
      full = String.valueOf(full) + str.substring(start);
      STRING_BUFFER.removeAllElements();

      while(full.length() > 0) {
         int i = 0;
         boolean nl = false;

         int j;
         // i stops at the first character whose prefix no longer fits, so i characters fit; it
         // reaches the end when the rest fits. A '|' emits the text before it, or an empty line
         // when it leads.
         for(j = 0; i < full.length(); ++i) {
            if (full.charAt(i) == '|') {
               if (i == 0) {
                  STRING_BUFFER.addElement("");
               } else {
                  STRING_BUFFER.addElement(full.substring(0, i));
               }

               full = full.substring(i + 1);
               nl = true;
               break;
            }

            String sub = i < full.length() - 1 ? full.substring(0, i + 1) : full;
            if (Graphics.stringWidth(-1, sub) > width) {
               break;
            }
         }

         if (!nl) {
            // A punctuation mark cannot start a line: with five characters fitting, "abcde!fg"
            // gives "abcd" and leaves "e!fg".
            if (i != full.length()) {
               // step back over punctuation at the break point
               for(j = 0; j < i; ++j) {
                  boolean nfnd = true;

                  for(int c = 0; c < STRING_PUNCT_FULL.length; ++c) {
                     if (STRING_PUNCT_FULL[c] == full.charAt(i - j)) {
                        nfnd = false;
                        break;
                     }
                  }

                  if (nfnd) {
                     break;
                  }
               }

               // never emit an empty line here: keep at least one character on it
               if (j == i) {
                  // If the whole prefix is punctuation the break stays at i; if not even one
                  // character fits, one is still taken.
                  j = i > 0 ? 0 : -1;
               }

               STRING_BUFFER.addElement(full.substring(0, i - j));
            } else {
               STRING_BUFFER.addElement(full);
               j = 0;
            }

            // Drops what was just emitted; the '|' case already trimmed full above.
            full = full.substring(i - j);
         }
      }

      String[] r = new String[STRING_BUFFER.size()];
      STRING_BUFFER.copyInto(r);
      STRING_BUFFER.removeAllElements();
      return r;
   }

   /**
    * Keeps empty pieces, so "a\n" gives "a" and "".
    */
   public static String[][] splitLines(SpriteData spr, int restextID) {
      String[][] strings = new String[spr.getStringCount(restextID)][];

      for(int i = 0; i < strings.length; ++i) {
         String full = spr.getString(restextID, i);
         STRING_BUFFER.removeAllElements();

         int start;
         int end;
         for(start = 0; (end = full.indexOf("\n", start)) >= 0; start = end + 1) {
            STRING_BUFFER.addElement(full.substring(start, end));
         }

         STRING_BUFFER.addElement(full.substring(start));
         String[] r = new String[STRING_BUFFER.size()];
         STRING_BUFFER.copyInto(r);
         STRING_BUFFER.removeAllElements();
         strings[i] = r;
      }

      return strings;
   }

   public static String[][] wrapAll(SpriteData spr, int restextID, int width) {
      String[][] strings = new String[spr.getStringCount(restextID)][];

      for(int i = 0; i < strings.length; ++i) {
         strings[i] = wrapText(spr, restextID, i, width);
      }

      return strings;
   }
}
