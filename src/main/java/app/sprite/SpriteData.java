/*
 * Loads a packed sprite resource into one byte array, then draws it or answers geometry queries by
 * following positions inside that array. load reads the stream into nested Object arrays (objects
 * with frames of typed layers, rectangle groups and point groups, plus animations made of pages),
 * image file names with their clip rectangles, and string tables. buildData then flattens all of
 * it into 19 sections, recording each section's start in offsets and its fixed entry width in
 * entrySizes. Every list is stored as a count byte plus the position of its first entry, so item i
 * is found at that position plus i times the entry width. Byte 0 of data sets whether positions
 * take two or four bytes, and readInt follows that choice. Painting and lookups resolve object,
 * animation, page and frame in that order, so they all need a finished load; release drops
 * everything again.
 */
package app.sprite;

import com.calvotor.mobile.framework.c.Graphics;
import com.calvotor.mobile.framework.core.Image;
import com.calvotor.mobile.framework.c.Platform;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * One instance holds one loaded resource at a time; calling load again clears data first and
 * replaces the image cache, the file names and the string tables with new arrays.
 */
public final class SpriteData {
    // names of the sections of the compiled data, in the order of offsets
    private static final String[] SECTION_NAMES = {"\u56fe\u7247", "\u526a\u5207\u533a\u57df", "\u5bf9\u8c61", "\u5e27",
            "\u56fe\u5c42\u5217\u8868", "\u56fe-\u526a\u5207", "\u56fe-\u63cf\u7ed8\u77e9\u5f62", "\u56fe-\u586b\u5145\u77e9\u5f62",
            "\u56fe-\u6587\u5b57", "\u56fe-\u77e9\u5f62", "\u56fe-\u5341\u5b57", "\u56fe-\u94fe\u63a5", "\u5b9a\u4f4d-\u77e9\u5f62\u7ec4",
            "\u5b9a\u4f4d-\u77e9\u5f62", "\u5b9a\u4f4d-\u5341\u5b57\u7ec4", "\u5b9a\u4f4d-\u5341\u5b57", "\u52a8\u753b",
            "\u9875\u9762", "\u6587\u4ef6\u5927\u5c0f"};
    
    /**
     * Holds the sections built by buildData. Byte 0 is the position width (2 or 4), the image
     * entries start at position 1, and the field stays null until a load completes, which is
     * exactly what isLoaded tests.
     */
    private byte[] data;
    // transform passed to drawImage for each combination of the part's and the caller's flip bits
    private byte[] transforms = {0, 6, 2, 4, 1, 7, 3, 5};
    /**
     * Cache of decoded images with one slot per image read from the stream; getImage fills a slot
     * on first use, and clearImage or clearImageSafe empties it so the next getImage loads it
     * again from its file name.
     */
    private Image[] images;
    private SpriteListener listener;
    /**
     * File names read per image in load and used by getImage; once clearFileNames has nulled them,
     * a cache slot that was emptied can no longer be refilled and getImage returns null for it.
     */
    private String[] fileNames;
    /**
     * Text tables from the stream, indexed by group and then by position; drawText picks its
     * string with the first two payload bytes, and getString returns null for any pair outside
     * these bounds.
     */
    private String[][] strings;
    /**
     * Start position in data of each of the 19 sections, in the order buildData writes them; the
     * last slot ends up holding the total length of data.
     */
    private int[] offsets;
    /**
     * Width in bytes of one entry of each section. Sections whose entries hold positions change
     * width with the position size: an object entry is 2 + 2 * 2 = 6 bytes with two-byte positions
     * and 2 + 2 * 4 = 10 with four-byte ones.
     */
    private byte[] entrySizes;

    /**
     * Both tables start zero-filled and get their values only when load runs buildData, so
     * painting and lookups have nothing valid to read before a load.
     */
    public SpriteData() {
        this.offsets = new int[19];
        this.entrySizes = new byte[19];
    }

    /**
     * Draws a kind-3 layer payload: bytes 0 and 1 pick the string group and position, bytes 2 to 4
     * the RGB color, byte 5 the font kind, byte 6 the alignment, and the shorts at 7 and 9 the
     * position, shifted by offsetX, offsetY and x, y. flipState is not taken, so text is never
     * mirrored; a string that getString cannot find skips drawing altogether.
     */
    private void drawText(Graphics graphics, int x, int y, int spriteIndex, int offsetX, int offsetY) {
        String text = getString(data[spriteIndex + 0] & 0xFF, data[spriteIndex + 1] & 0xFF);
        if (text != null) {
            int oldColor = graphics.getColor();
            graphics.setRgb(data[spriteIndex + 2] & 0xFF, 
                            data[spriteIndex + 3] & 0xFF, 
                            data[spriteIndex + 4] & 0xFF);
            // The current font size is read through the static Graphics.getFontSize and handed
            // back to setFont after drawing, so a font chosen for this layer does not carry over
            // to later layers.
            int oldFont = Graphics.getFontSize();
            
            // Font kinds 0, 1 and 2 select -1, -2 and -3; any other value leaves the current font
            // in place for this text.
            byte fontType = data[spriteIndex + 5];
            if (fontType == 0) {
                graphics.setFont(-1);
            } else if (fontType == 1) {
                graphics.setFont(-2);
            } else if (fontType == 2) {
                graphics.setFont(-3);
            }
            
            // Alignment values 0, 1 and 2 each pass a different anchor value to drawString; any
            // other value draws nothing, though color and font are still restored below.
            byte alignType = data[spriteIndex + 6];
            if (alignType == 0) {
                graphics.drawString(text, 
                                    x + offsetX + readShort(spriteIndex + 7), 
                                    y + offsetY + readShort(spriteIndex + 9), 20);
            } else if (alignType == 1) {
                graphics.drawString(text, 
                                    x + offsetX + readShort(spriteIndex + 7), 
                                    y + offsetY + readShort(spriteIndex + 9), 17);
            } else if (alignType == 2) {
                graphics.drawString(text, 
                                    x + offsetX + readShort(spriteIndex + 7), 
                                    y + offsetY + readShort(spriteIndex + 9), 24);
            }
            
            graphics.setFont(oldFont);
            graphics.setColor(oldColor);
        }
    }

    /**
     * Fills a kind-1 layer: payload bytes 0 to 2 are RGB, the shorts at 3 and 5 the corner and the
     * shorts at 7 and 9 the width and height, the order buildData writes them in. The shift is
     * added before mirroring, so the whole shape flips around the sprite's origin rather than
     * around its own corner.
     */
    private void paintFilledRect(Graphics graphics, int x, int y, int spriteIndex, int flipState, int offsetX, int offsetY) {
        int imgWidth = readShort(spriteIndex + 3) + offsetX;
        int imgHeight = readShort(spriteIndex + 5) + offsetY;
        // Flip bit 2 mirrors the span around x = 0: a left edge of 10 with width 16 covers 10..25,
        // so the mirrored left edge is -10 - 16 + 1 = -25 and the span becomes -25..-10. Bit 4
        // does the same for y using the height.
        int drawX = (flipState & 2) > 0 ? (-imgWidth - readShort(spriteIndex + 7)) + 1 : imgWidth;
        int drawY = (flipState & 4) > 0 ? (-imgHeight - readShort(spriteIndex + 9)) + 1 : imgHeight;
        
        // The color in effect is saved and put back after the fill so the layer's RGB does not
        // stay set on the Graphics for later drawing.
        int oldColor = graphics.getColor();
        graphics.setRgb(data[spriteIndex + 0] & 0xFF, 
                        data[spriteIndex + 1] & 0xFF, 
                        data[spriteIndex + 2] & 0xFF);
        graphics.fillRect(drawX + x, drawY + y, readShort(spriteIndex + 7), readShort(spriteIndex + 9));
        graphics.setColor(oldColor);
    }

    /**
     * Reads one object into objects[index] as nested arrays: slot 0 gets the frames, each holding
     * its layers, rectangle groups and point groups, and slot 1 gets the animations, each an array
     * of pages of two bytes and two shorts. Every count is one unsigned byte, so no list holds
     * more than 255 entries. An exception is printed and swallowed, leaving the entry filled only
     * as far as reading got.
     */
    private static void readObjectData(DataInputStream dataInputStream, Object[][] objects, int index) {
        try {
            objects[index] = new Object[3];
            int frameCount = dataInputStream.readByte() & 255;
            Object[][] frames = new Object[frameCount][3];
            for (int frame = 0; frame < frameCount; frame++) {
                int layerCount = dataInputStream.readByte() & 255;
                Object[][] layers = new Object[layerCount][3];
                for (int layer = 0; layer < layerCount; layer++) {
                    // The kind byte sits in its own one-element array so every layer owns a
                    // distinct key object; buildData maps that array to the position where the
                    // layer's payload is written.
                    byte[] type = {dataInputStream.readByte()};
                    layers[layer][0] = type;
                    byte[] bytes = null;
                    short[] shorts;
                    // Kind 0 (image part): image index, clip index and transform bytes, then x and
                    // y; markUsed and drawClip both read the first byte as the image index.
                    if (type[0] == 0) {
                        bytes = new byte[3];
                        shorts = new short[2];
                        bytes[0] = dataInputStream.readByte();
                        bytes[1] = dataInputStream.readByte();
                        bytes[2] = dataInputStream.readByte();
                        shorts[0] = dataInputStream.readShort();
                        shorts[1] = dataInputStream.readShort();
                    } else if (type[0] == 1) {
                        shorts = new short[4];
                        bytes = new byte[3];
                        shorts[0] = dataInputStream.readShort();
                        shorts[1] = dataInputStream.readShort();
                        bytes[0] = dataInputStream.readByte();
                        bytes[1] = dataInputStream.readByte();
                        bytes[2] = dataInputStream.readByte();
                        shorts[2] = dataInputStream.readShort();
                        shorts[3] = dataInputStream.readShort();
                    } else if (type[0] == 2) {
                        shorts = new short[4];
                        bytes = new byte[3];
                        shorts[0] = dataInputStream.readShort();
                        shorts[1] = dataInputStream.readShort();
                        bytes[0] = dataInputStream.readByte();
                        bytes[1] = dataInputStream.readByte();
                        bytes[2] = dataInputStream.readByte();
                        shorts[2] = dataInputStream.readShort();
                        shorts[3] = dataInputStream.readShort();
                    } else if (type[0] == 3) {
                        shorts = new short[2];
                        bytes = new byte[]{dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(),
                                dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(),
                                dataInputStream.readByte()};
                        shorts[0] = dataInputStream.readShort();
                        shorts[1] = dataInputStream.readShort();
                    } else if (type[0] == 4) {
                        shorts = new short[]{dataInputStream.readShort(), dataInputStream.readShort(),
                                dataInputStream.readShort(), dataInputStream.readShort()};
                    } else if (type[0] == 5) {
                        shorts = new short[]{dataInputStream.readShort(), dataInputStream.readShort()};
                    } else if (type[0] == 6) {
                        shorts = new short[2];
                        bytes = new byte[]{dataInputStream.readByte(), dataInputStream.readByte()};
                        shorts[0] = dataInputStream.readShort();
                        shorts[1] = dataInputStream.readShort();
                    } else {
                        shorts = null;
                    }
                    layers[layer][1] = bytes;
                    layers[layer][2] = shorts;
                }
                frames[frame][0] = layers;
                // Rectangle groups follow the layers: a count byte, then per group a count byte
                // and four shorts per rectangle, returned by getPoints as x, y, width and height.
                int rectGroupCount = dataInputStream.readByte() & 255;
                Object[] rectGroups = new Object[rectGroupCount];
                for (int group = 0; group < rectGroupCount; group++) {
                    int rectCount = dataInputStream.readByte() & 255;
                    Object[] rects = new Object[rectCount];
                    for (int rect = 0; rect < rectCount; rect++) {
                        rects[rect] = new short[]{dataInputStream.readShort(), dataInputStream.readShort(),
                                dataInputStream.readShort(), dataInputStream.readShort()};
                    }
                    rectGroups[group] = rects;
                }
                frames[frame][1] = rectGroups;
                // Point groups follow: a count byte, then per group a count byte and two shorts
                // per point.
                int crossGroupCount = dataInputStream.readByte() & 255;
                Object[] crossGroups = new Object[crossGroupCount];
                for (int group = 0; group < crossGroupCount; group++) {
                    int crossCount = dataInputStream.readByte() & 255;
                    Object[] crosses = new Object[crossCount];
                    for (int cross = 0; cross < crossCount; cross++) {
                        crosses[cross] = new short[]{dataInputStream.readShort(), dataInputStream.readShort()};
                    }
                    crossGroups[group] = crosses;
                }
                frames[frame][2] = crossGroups;
            }
            objects[index][0] = frames;
            // After all frames comes the animation list; each page's first byte is a frame index
            // into this object's frames, and its two shorts are the shift that paintFrame and the
            // page-based lookups add.
            int animationCount = dataInputStream.readByte() & 255;
            Object[] animations = new Object[animationCount];
            for (int animation = 0; animation < animationCount; animation++) {
                int pageCount = dataInputStream.readByte() & 255;
                Object[][] pages = new Object[pageCount][2];
                for (int page = 0; page < pageCount; page++) {
                    pages[page][0] = new byte[]{dataInputStream.readByte(), dataInputStream.readByte()};
                    pages[page][1] = new short[]{dataInputStream.readShort(), dataInputStream.readShort()};
                }
                animations[animation] = pages;
            }
            objects[index][1] = animations;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a big-endian signed 16-bit value: bytes 0xFF 0xFE give 0xFF << 8 | 0xFE = 65534, which
     * the cast turns into -2. Coordinates and sizes go through here, while positions go through
     * readInt.
     */
    private short readShort(int offset) {
        return (short) (((data[offset] & 255) << 8) | (data[offset + 1] & 255));
    }

    // reads a 2-byte or 4-byte offset, depending on the format byte at the start of the data
    private int readInt(int offset) {
        // In two-byte mode the result is unsigned, so bytes 0x01 0x2C give 300 and 0xFF 0xFF give
        // 65535, enough for every start position buildData accepts in that mode; otherwise four
        // bytes are combined big-endian into an int.
        return this.data[0] == (byte) 2 ? ((data[offset] & 255) << 8) | (data[offset + 1] & 255) : (((((data[offset] & 255) << 24) | ((data[offset + 1] & 255) << 16)) | ((data[offset + 2] & 255) << 8)) | (data[offset + 3] & 255));
    }

    /**
     * Returns the page count of animation frameIndex of object animIndex: it reaches the object's
     * animation-list position at entry + 2 + width, steps to the chosen animation entry and
     * returns that entry's count byte. It returns 0 when either computed position is 0.
     */
    public final int getImageIndex(int animIndex, int frameIndex) {
        int imageOffset = this.offsets[2] + (this.entrySizes[2] * animIndex);
        if (imageOffset == 0) {
            return 0;
        }
        imageOffset++;
        // data[0] + 1 skips the frame-list position and the animation count byte; the product then
        // steps frameIndex animation entries of 1 + width bytes each.
        imageOffset = readInt(this.data[0] + 1 + imageOffset) + (this.entrySizes[16] * frameIndex);
        if (imageOffset == 0) {
            return 0;
        }
        return this.data[0 + imageOffset] & 255;
    }

    /**
     * Follows object animIndex to its animation frameIndex and then to page layerIndex of that
     * animation, returning the page's second byte, while the first byte of a page is the frame
     * index read elsewhere. Returns -1 when any computed position is 0.
     */
    public final int getSpriteIndex(int animIndex, int frameIndex, int layerIndex) {
        int spriteIndex = this.offsets[2] + (this.entrySizes[2] * animIndex);
        if (spriteIndex == 0) {
            return -1;
        }
        // The increment points at the object's frame-list position; adding data[0] + 1 below skips
        // that field and the animation count byte to reach the animation-list position.
        spriteIndex++;
        spriteIndex = readInt(this.data[0] + 1 + spriteIndex) + (this.entrySizes[16] * frameIndex);
        if (spriteIndex == 0) {
            return -1;
        }
        // Moves past the animation's page count byte to its page-list position; pages lie 6 bytes
        // apart.
        spriteIndex++;
        spriteIndex = readInt(spriteIndex) + (this.entrySizes[17] * layerIndex);
        if (spriteIndex == 0) {
            return -1;
        }
        return this.data[spriteIndex + 1] & 255;
    }

    /**
     * Flattens the parsed objects and images into data, writing positions in two bytes when
     * shortOffsets is set and four otherwise. Only flagged images and objects get content;
     * unflagged ones still get a zeroed entry of full width so lookups by index keep their
     * spacing, and their children are left out. Returns false in two-byte mode once an entry would
     * start past 65535, and on any exception; data is assigned only when the second pass
     * completes.
     */
    private boolean buildData(boolean shortOffsets, boolean[] usedObjects, boolean[] usedImages, Object[] source) {
        System.gc();
        boolean result;
        try {
            // source holds the parsed objects in slot 0 and the per-image clip rectangles in slot
            // 1, as load builds it.
            Object[][] objects = (Object[][]) source[0];
            short[][][] clips = (short[][][]) source[1];
            // Maps each parsed array to the position where it was written. Java arrays compare and
            // hash by identity, so two lists with equal contents still get separate entries, and
            // the map carries pass 0's positions into pass 1.
            Hashtable hashtable = new Hashtable();
            // the first pass records the offset of every entry, the second writes the references to them
            for (int counter = 0; counter < 2; counter++) {
                // Each pass writes into a fresh stream. Since every entry has a fixed width and an
                // unresolved reference still writes a zero of full width, pass 1 lays out the same
                // positions pass 0 recorded; an image entry refers to clips in the next section,
                // so pass 0 writes 0 there and pass 1 writes the position stored during pass 0.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // Format byte that readInt checks and that readers use as the width when they skip
                // a position field with data[0]; it also makes offsets[0] equal to 1.
                dataOutputStream.writeByte(shortOffsets ? 2 : 4);
                this.offsets[0] = byteArrayOutputStream.size();
                if (shortOffsets) {
                    // Image entry: a clip count byte plus the position of the first clip, so clip
                    // i of an image is found at that position + i * 8.
                    this.entrySizes[0] = 3;
                } else {
                    this.entrySizes[0] = 5;
                }
                for (int image = 0; image < clips.length; image++) {
                    // The limit is checked before each entry, so every recorded start fits an
                    // unsigned 16-bit value, and failing it makes load retry in four-byte mode: an
                    // entry due at 65536 fails while one at 65535 is still written.
                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                        return false;
                    }
                    if (usedImages[image]) {
                        hashtable.put(clips[image], new Integer(byteArrayOutputStream.size()));
                        // writeByte keeps only the low 8 bits of a length; lists parsed by load
                        // cannot exceed 255 because each count was read from a single byte.
                        dataOutputStream.writeByte(clips[image].length);
                        if (clips[image].length == 0) {
                            if (shortOffsets) {
                                dataOutputStream.writeShort(0);
                            } else {
                                dataOutputStream.writeInt(0);
                            }
                        } else {
                            // Only the first clip's position is stored; the clip loop below writes
                            // each image's clips back to back, so the others follow at fixed
                            // steps.
                            Integer integer = (Integer) hashtable.get(clips[image][0]);
                            if (shortOffsets) {
                                dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                            } else {
                                dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                            }
                        }
                    } else {
                        // Unused image: a count of 0 and a zero position with the same width as a
                        // real entry, keeping later images at index * entry width.
                        dataOutputStream.writeByte(0);
                        if (shortOffsets) {
                            dataOutputStream.writeShort(0);
                        } else {
                            dataOutputStream.writeInt(0);
                        }
                    }
                }
                this.offsets[1] = byteArrayOutputStream.size();
                this.entrySizes[1] = 8;
                // Clips are written image by image in the same order as the image entries, which
                // keeps the clips of one image contiguous.
                for (int image = 0; image < clips.length; image++) {
                    if (usedImages[image]) {
                        for (int clip = 0; clip < clips[image].length; clip++) {
                            if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                return false;
                            }
                            hashtable.put(clips[image][clip], new Integer(byteArrayOutputStream.size()));
                            dataOutputStream.writeShort(clips[image][clip][0]);
                            dataOutputStream.writeShort(clips[image][clip][1]);
                            dataOutputStream.writeShort(clips[image][clip][2]);
                            dataOutputStream.writeShort(clips[image][clip][3]);
                        }
                    }
                }
                this.offsets[2] = byteArrayOutputStream.size();
                if (shortOffsets) {
                    // Object entry: frame count, frame-list position, animation count,
                    // animation-list position, so the animation count sits at 1 + width and its
                    // position at 2 + width.
                    this.entrySizes[2] = 6;
                } else {
                    this.entrySizes[2] = 10;
                }
                for (int object = 0; object < objects.length; object++) {
                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                        return false;
                    }
                    if (usedObjects[object]) {
                        hashtable.put(objects[object], new Integer(byteArrayOutputStream.size()));
                        Object[][] frames = (Object[][]) objects[object][0];
                        dataOutputStream.writeByte(frames.length);
                        if (frames.length == 0) {
                            if (shortOffsets) {
                                dataOutputStream.writeShort(0);
                            } else {
                                dataOutputStream.writeInt(0);
                            }
                        } else {
                            Integer integer = (Integer) hashtable.get(frames[0]);
                            if (shortOffsets) {
                                dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                            } else {
                                dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                            }
                        }
                        Object[] animations = (Object[]) objects[object][1];
                        dataOutputStream.writeByte(animations.length);
                        if (animations.length == 0) {
                            if (shortOffsets) {
                                dataOutputStream.writeShort(0);
                            } else {
                                dataOutputStream.writeInt(0);
                            }
                        } else {
                            Integer integer = (Integer) hashtable.get(animations[0]);
                            if (shortOffsets) {
                                dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                            } else {
                                dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                            }
                        }
                    } else {
                        // Unused object: two zero counts and two zero positions keep every later
                        // object entry at index * entry width.
                        dataOutputStream.writeByte(0);
                        if (shortOffsets) {
                            dataOutputStream.writeShort(0);
                        } else {
                            dataOutputStream.writeInt(0);
                        }
                        dataOutputStream.writeByte(0);
                        if (shortOffsets) {
                            dataOutputStream.writeShort(0);
                        } else {
                            dataOutputStream.writeInt(0);
                        }
                    }
                }
                this.offsets[3] = byteArrayOutputStream.size();
                if (shortOffsets) {
                    // Frame entry: three count-and-position pairs for layers, rectangle groups and
                    // point groups, starting at 0, 1 + width and 2 + 2 * width; readers reach the
                    // second and third pairs with data[0] + 1 and (data[0] + 1) * 2.
                    this.entrySizes[3] = 9;
                } else {
                    this.entrySizes[3] = 15;
                }
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                return false;
                            }
                            hashtable.put(frames[frame], new Integer(byteArrayOutputStream.size()));
                            Object[][] layers = (Object[][]) frames[frame][0];
                            dataOutputStream.writeByte(layers.length);
                            if (layers.length == 0) {
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(0);
                                } else {
                                    dataOutputStream.writeInt(0);
                                }
                            } else {
                                Integer integer = (Integer) hashtable.get(layers[0]);
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                                } else {
                                    dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                                }
                            }
                            Object[] rectGroups = (Object[]) frames[frame][1];
                            dataOutputStream.writeByte(rectGroups.length);
                            if (rectGroups.length == 0) {
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(0);
                                } else {
                                    dataOutputStream.writeInt(0);
                                }
                            } else {
                                Integer integer = (Integer) hashtable.get(rectGroups[0]);
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                                } else {
                                    dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                                }
                            }
                            Object[] crossGroups = (Object[]) frames[frame][2];
                            dataOutputStream.writeByte(crossGroups.length);
                            if (crossGroups.length == 0) {
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(0);
                                } else {
                                    dataOutputStream.writeInt(0);
                                }
                            } else {
                                Integer integer = (Integer) hashtable.get(crossGroups[0]);
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                                } else {
                                    dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                                }
                            }
                        }
                    }
                }
                this.offsets[4] = byteArrayOutputStream.size();
                if (shortOffsets) {
                    // Layer entry: the kind byte and the position of its payload in the section
                    // that holds that kind; the layer section is written before the payload
                    // sections, so pass 0 writes 0 here.
                    this.entrySizes[4] = 3;
                } else {
                    this.entrySizes[4] = 5;
                }
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                    return false;
                                }
                                hashtable.put(layers[layer], new Integer(byteArrayOutputStream.size()));
                                byte[] type = (byte[]) layers[layer][0];
                                dataOutputStream.writeByte(type[0]);
                                // The key is the layer's kind array, which the payload sections
                                // below register when they write its payload.
                                Integer integer = (Integer) hashtable.get(type);
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                                } else {
                                    dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                                }
                            }
                        }
                    }
                }
                // Payload sections go one kind at a time, each walking every used layer again, so
                // a frame's payloads are spread over several sections and reached only through the
                // layer entries.
                this.offsets[5] = byteArrayOutputStream.size();
                this.entrySizes[5] = 7;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                byte[] type = (byte[]) layers[layer][0];
                                if (type[0] == 0) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(type, new Integer(byteArrayOutputStream.size()));
                                    byte[] byteData = (byte[]) layers[layer][1];
                                    short[] shortData = (short[]) layers[layer][2];
                                    dataOutputStream.writeByte(byteData[0]);
                                    dataOutputStream.writeByte(byteData[1]);
                                    dataOutputStream.writeByte(byteData[2]);
                                    dataOutputStream.writeShort(shortData[0]);
                                    dataOutputStream.writeShort(shortData[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[6] = byteArrayOutputStream.size();
                this.entrySizes[6] = 11;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                byte[] type = (byte[]) layers[layer][0];
                                if (type[0] == 1) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(type, new Integer(byteArrayOutputStream.size()));
                                    byte[] byteData = (byte[]) layers[layer][1];
                                    short[] shortData = (short[]) layers[layer][2];
                                    dataOutputStream.writeByte(byteData[0]);
                                    dataOutputStream.writeByte(byteData[1]);
                                    dataOutputStream.writeByte(byteData[2]);
                                    // The later-read pair of shorts is written first, putting the
                                    // corner at payload bytes 3 and 5 and the width and height at
                                    // 7 and 9 as paintFilledRect reads them.
                                    dataOutputStream.writeShort(shortData[2]);
                                    dataOutputStream.writeShort(shortData[3]);
                                    dataOutputStream.writeShort(shortData[0]);
                                    dataOutputStream.writeShort(shortData[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[7] = byteArrayOutputStream.size();
                this.entrySizes[7] = 11;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                byte[] type = (byte[]) layers[layer][0];
                                if (type[0] == 2) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(type, new Integer(byteArrayOutputStream.size()));
                                    byte[] byteData = (byte[]) layers[layer][1];
                                    short[] shortData = (short[]) layers[layer][2];
                                    dataOutputStream.writeByte(byteData[0]);
                                    dataOutputStream.writeByte(byteData[1]);
                                    dataOutputStream.writeByte(byteData[2]);
                                    // Same reordering as the filled kind, matching the layout
                                    // paintRect reads.
                                    dataOutputStream.writeShort(shortData[2]);
                                    dataOutputStream.writeShort(shortData[3]);
                                    dataOutputStream.writeShort(shortData[0]);
                                    dataOutputStream.writeShort(shortData[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[8] = byteArrayOutputStream.size();
                this.entrySizes[8] = 11;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                byte[] type = (byte[]) layers[layer][0];
                                if (type[0] == 3) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(type, new Integer(byteArrayOutputStream.size()));
                                    byte[] byteData = (byte[]) layers[layer][1];
                                    short[] shortData = (short[]) layers[layer][2];
                                    dataOutputStream.writeByte(byteData[0]);
                                    dataOutputStream.writeByte(byteData[1]);
                                    dataOutputStream.writeByte(byteData[2]);
                                    dataOutputStream.writeByte(byteData[3]);
                                    dataOutputStream.writeByte(byteData[4]);
                                    dataOutputStream.writeByte(byteData[5]);
                                    dataOutputStream.writeByte(byteData[6]);
                                    dataOutputStream.writeShort(shortData[0]);
                                    dataOutputStream.writeShort(shortData[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[9] = byteArrayOutputStream.size();
                this.entrySizes[9] = 8;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                byte[] type = (byte[]) layers[layer][0];
                                if (type[0] == 4) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(type, new Integer(byteArrayOutputStream.size()));
                                    short[] shortData = (short[]) layers[layer][2];
                                    dataOutputStream.writeShort(shortData[2]);
                                    dataOutputStream.writeShort(shortData[3]);
                                    dataOutputStream.writeShort(shortData[0]);
                                    dataOutputStream.writeShort(shortData[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[10] = byteArrayOutputStream.size();
                this.entrySizes[10] = 4;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                byte[] type = (byte[]) layers[layer][0];
                                if (type[0] == 5) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(type, new Integer(byteArrayOutputStream.size()));
                                    short[] shortData = (short[]) layers[layer][2];
                                    dataOutputStream.writeShort(shortData[0]);
                                    dataOutputStream.writeShort(shortData[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[11] = byteArrayOutputStream.size();
                this.entrySizes[11] = 6;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[][] layers = (Object[][]) frames[frame][0];
                            for (int layer = 0; layer < layers.length; layer++) {
                                byte[] type = (byte[]) layers[layer][0];
                                if (type[0] == 6) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(type, new Integer(byteArrayOutputStream.size()));
                                    byte[] byteData = (byte[]) layers[layer][1];
                                    short[] shortData = (short[]) layers[layer][2];
                                    dataOutputStream.writeByte(byteData[0]);
                                    dataOutputStream.writeByte(byteData[1]);
                                    dataOutputStream.writeShort(shortData[0]);
                                    dataOutputStream.writeShort(shortData[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[12] = byteArrayOutputStream.size();
                if (shortOffsets) {
                    // Rectangle-group entry: a rectangle count and the position of the first
                    // rectangle; a frame's groups are contiguous, so group g sits at the frame's
                    // first-group position + g * entry width.
                    this.entrySizes[12] = 3;
                } else {
                    this.entrySizes[12] = 5;
                }
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[] rectGroups = (Object[]) frames[frame][1];
                            for (int group = 0; group < rectGroups.length; group++) {
                                if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                    return false;
                                }
                                hashtable.put(rectGroups[group], new Integer(byteArrayOutputStream.size()));
                                Object[] rects = (Object[]) rectGroups[group];
                                dataOutputStream.writeByte(rects.length);
                                if (rects.length == 0) {
                                    if (shortOffsets) {
                                        dataOutputStream.writeShort(0);
                                    } else {
                                        dataOutputStream.writeInt(0);
                                    }
                                } else {
                                    Integer integer = (Integer) hashtable.get(rects[0]);
                                    if (shortOffsets) {
                                        dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                                    } else {
                                        dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                                    }
                                }
                            }
                        }
                    }
                }
                this.offsets[13] = byteArrayOutputStream.size();
                // Rectangles are written group after group in the order of the group entries
                // above, so getPoints can step through one group 8 bytes at a time.
                this.entrySizes[13] = 8;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[] rectGroups = (Object[]) frames[frame][1];
                            for (int group = 0; group < rectGroups.length; group++) {
                                Object[] rects = (Object[]) rectGroups[group];
                                for (int rect = 0; rect < rects.length; rect++) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(rects[rect], new Integer(byteArrayOutputStream.size()));
                                    short[] bounds = (short[]) rects[rect];
                                    dataOutputStream.writeShort(bounds[0]);
                                    dataOutputStream.writeShort(bounds[1]);
                                    dataOutputStream.writeShort(bounds[2]);
                                    dataOutputStream.writeShort(bounds[3]);
                                }
                            }
                        }
                    }
                }
                this.offsets[14] = byteArrayOutputStream.size();
                if (shortOffsets) {
                    // Point-group entry with the same shape as a rectangle group: a count and the
                    // position of the first point.
                    this.entrySizes[14] = 3;
                } else {
                    this.entrySizes[14] = 5;
                }
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[] crossGroups = (Object[]) frames[frame][2];
                            for (int group = 0; group < crossGroups.length; group++) {
                                if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                    return false;
                                }
                                hashtable.put(crossGroups[group], new Integer(byteArrayOutputStream.size()));
                                Object[] crosses = (Object[]) crossGroups[group];
                                dataOutputStream.writeByte(crosses.length);
                                if (crosses.length == 0) {
                                    if (shortOffsets) {
                                        dataOutputStream.writeShort(0);
                                    } else {
                                        dataOutputStream.writeInt(0);
                                    }
                                } else {
                                    Integer integer = (Integer) hashtable.get(crosses[0]);
                                    if (shortOffsets) {
                                        dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                                    } else {
                                        dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                                    }
                                }
                            }
                        }
                    }
                }
                this.offsets[15] = byteArrayOutputStream.size();
                // Points take 4 bytes each; getAnchor, getPolygons and getRectangles step through
                // a group by this width.
                this.entrySizes[15] = 4;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[][] frames = (Object[][]) objects[object][0];
                        for (int frame = 0; frame < frames.length; frame++) {
                            Object[] crossGroups = (Object[]) frames[frame][2];
                            for (int group = 0; group < crossGroups.length; group++) {
                                Object[] crosses = (Object[]) crossGroups[group];
                                for (int cross = 0; cross < crosses.length; cross++) {
                                    if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                        return false;
                                    }
                                    hashtable.put(crosses[cross], new Integer(byteArrayOutputStream.size()));
                                    short[] point = (short[]) crosses[cross];
                                    dataOutputStream.writeShort(point[0]);
                                    dataOutputStream.writeShort(point[1]);
                                }
                            }
                        }
                    }
                }
                this.offsets[16] = byteArrayOutputStream.size();
                if (shortOffsets) {
                    // Animation entry: a page count and the position of the first page; paintFrame
                    // and the page-based lookups read that position at entry + 1.
                    this.entrySizes[16] = 3;
                } else {
                    this.entrySizes[16] = 5;
                }
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[] animations = (Object[]) objects[object][1];
                        for (int animation = 0; animation < animations.length; animation++) {
                            if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                return false;
                            }
                            hashtable.put(animations[animation], new Integer(byteArrayOutputStream.size()));
                            Object[][] pages = (Object[][]) animations[animation];
                            dataOutputStream.writeByte(pages.length);
                            if (pages.length == 0) {
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(0);
                                } else {
                                    dataOutputStream.writeInt(0);
                                }
                            } else {
                                Integer integer = (Integer) hashtable.get(pages[0]);
                                if (shortOffsets) {
                                    dataOutputStream.writeShort(integer == null ? 0 : integer.intValue());
                                } else {
                                    dataOutputStream.writeInt(integer == null ? 0 : integer.intValue());
                                }
                            }
                        }
                    }
                }
                this.offsets[17] = byteArrayOutputStream.size();
                // Page entry: frame index byte, a second byte, then the x and y shift;
                // getSpriteIndex returns the second byte, and the page users read the shift at
                // bytes 2 and 4.
                this.entrySizes[17] = 6;
                for (int object = 0; object < objects.length; object++) {
                    if (usedObjects[object]) {
                        Object[] animations = (Object[]) objects[object][1];
                        for (int animation = 0; animation < animations.length; animation++) {
                            Object[][] pages = (Object[][]) animations[animation];
                            for (int page = 0; page < pages.length; page++) {
                                if (shortOffsets && byteArrayOutputStream.size() > 65535) {
                                    return false;
                                }
                                hashtable.put(pages[page], new Integer(byteArrayOutputStream.size()));
                                byte[] byteData = (byte[]) pages[page][0];
                                dataOutputStream.writeByte(byteData[0]);
                                dataOutputStream.writeByte(byteData[1]);
                                short[] shortData = (short[]) pages[page][1];
                                dataOutputStream.writeShort(shortData[0]);
                                dataOutputStream.writeShort(shortData[1]);
                            }
                        }
                    }
                }
                // The end position doubles as the total length of data.
                this.offsets[18] = byteArrayOutputStream.size();
                // Only pass 1 has every reference resolved, so only its bytes become data and pass
                // 0's output is dropped.
                if (counter == 1) {
                    this.data = byteArrayOutputStream.toByteArray();
                }
                dataOutputStream.close();
            }
            hashtable.clear();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Outlines a kind-2 layer using the same payload layout, shift handling and mirroring as
     * paintFilledRect, drawing the border instead of filling it.
     */
    private void paintRect(Graphics graphics, int x, int y, int spriteIndex, int flipState, int offsetX, int offsetY) {
        int imgWidth = readShort(spriteIndex + 3) + offsetX;
        int imgHeight = readShort(spriteIndex + 5) + offsetY;
        int drawX = (flipState & 2) > 0 ? (-imgWidth - readShort(spriteIndex + 7)) + 1 : imgWidth;
        int drawY = (flipState & 4) > 0 ? (-imgHeight - readShort(spriteIndex + 9)) + 1 : imgHeight;
        
        int oldColor = graphics.getColor();
        graphics.setRgb(data[spriteIndex + 0] & 0xFF, 
                        data[spriteIndex + 1] & 0xFF, 
                        data[spriteIndex + 2] & 0xFF);
        graphics.drawRect(drawX + x, drawY + y, readShort(spriteIndex + 7), readShort(spriteIndex + 9));
        graphics.setColor(oldColor);
    }

    /**
     * Draws a kind-6 layer by painting frame byte 1 of object byte 0 through paintSequence, adding
     * the payload's x and y shorts to the running shift; flipState is passed on unchanged, so the
     * linked object mirrors together with the part that links it.
     */
    private void drawLink(Graphics graphics, int x, int y, Image[] spriteArr, int tileIndex,
                          int flipState, int offsetX, int offsetY) {
        paintSequence(graphics, x, y, spriteArr, data[tileIndex + 0] & 0xFF, data[tileIndex + 1] & 0xFF, flipState,
                offsetX + readShort(tileIndex + 2), offsetY + readShort(tileIndex + 4));
    }

    /**
     * Draws a kind-0 layer: it picks the image, looks up the clip rectangle through the image
     * entry, and places it after combining the part's own transform byte with the caller's flip
     * bits.
     */
    private void drawClip(Graphics graphics, int x, int y, Image[] spriteArr, int tileIndex,
                          int flipState, int offsetX, int offsetY) {
        int imageIndex = data[tileIndex + 0] & 255;
        // A caller's image is used only when spriteArr is non-null, long enough and its slot is
        // filled; otherwise getImage returns the cached image or loads it, and a null result skips
        // the layer.
        Image sprite = (spriteArr != null && spriteArr.length > imageIndex && spriteArr[imageIndex] != null) ? spriteArr[imageIndex] : getImage(imageIndex);
        if (sprite != null) {
            int clipIndex = data[tileIndex + 1] & 255;
            int imageTable = this.offsets[0];
            // Image entries have a fixed width, so the entry is offsets[0] + index * width: image
            // 3 in two-byte mode sits at 1 + 3 * 3 = 10, and its clip-list position follows the
            // count byte at 11.
            int imageEntry = imageIndex * this.entrySizes[0] + imageTable;
            if (imageEntry != 0) {
                imageEntry++;
                // Clips are 8 bytes, so clip 2 sits at the image's first-clip position + 16; its
                // four shorts are read as x, y, width and height within the source image.
                int clipOffset = readInt(imageEntry) + clipIndex * this.entrySizes[1];
                short clipX = readShort(clipOffset + 0);
                short clipY = readShort(clipOffset + 2);
                short clipWidth = readShort(clipOffset + 4);
                short clipHeight = readShort(clipOffset + 6);
                byte transform = data[tileIndex + 2];
                short posX = readShort(tileIndex + 3);
                short posY = readShort(tileIndex + 5);
                // From here localX carries the horizontal position and drawX temporarily the
                // vertical one; every branch below assigns drawY before it is used.
                int localX = posX + offsetX;
                int drawX = posY + offsetY;
                int drawY;
                // bit 0 of the part's transform swaps the axes
                if ((transform & 1) > 0) {
                    // With the part's axes swapped, clipHeight is its horizontal extent and
                    // clipWidth its vertical one in the mirroring below.
                    if ((flipState & 2) > 0 && (flipState & 4) > 0) {
                        // With both flips, each axis is mirrored by the clip extent lying along it
                        // after the swap: x = 10 with clipHeight 20 becomes -10 - 20 + 1 = -29.
                        drawY = -drawX - clipWidth + 1;
                        drawX = -localX - clipHeight + 1;
                    } else if ((flipState & 2) > 0) {
                        // A horizontal flip on a swapped part moves the caller's bit from 2 to 4
                        // for the table lookup, while the position itself is mirrored by
                        // clipHeight.
                        flipState = flipState & ~2 | 4;
                        drawY = drawX;
                        drawX = -localX - clipHeight + 1;
                    } else if ((flipState & 4) > 0) {
                        // Likewise a vertical flip becomes bit 2 for the table lookup, with the
                        // vertical position mirrored by clipWidth.
                        flipState = flipState & ~4 | 2;
                        drawY = -drawX - clipWidth + 1;
                        drawX = localX;
                    } else {
                        drawY = drawX;
                        drawX = localX;
                    }
                } else {
                    // Without a swap, flips mirror x by clipWidth and y by clipHeight, the same
                    // way the rectangle layers mirror by their own size.
                    if ((flipState & 2) > 0) {
                        localX = -localX - clipWidth + 1;
                    }
                    if ((flipState & 4) > 0) {
                        drawX = -drawX - clipHeight + 1;
                    }
                    // When flipState has bit value 1 set, the horizontal value, mirrored if bit 2
                    // was set, becomes the vertical result and the vertical value stays in drawX,
                    // so the two coordinates are exchanged.
                    if ((flipState & 1) > 0) {
                        drawY = -localX - clipWidth + 1;
                    } else {
                        drawY = drawX;
                        drawX = localX;
                    }
                }
                // The table index is the part's transform XOR the adjusted flipState: transform 1
                // with caller flip 2 turns flipState into 4 above and selects transforms[5]; both
                // values must stay within 0..7 to index the eight-entry table.
                graphics.drawImageRegion(sprite, clipX, clipY, clipWidth, clipHeight, this.transforms[transform ^ flipState], drawX + x, drawY + y);
            }
        }
    }

    /**
     * Drops data, the listener, the cached images, the file names and the string tables, so
     * isLoaded becomes false; painting or lookups afterwards need another load, since they index
     * data directly.
     */
    public final void release() {
        this.data = null;
        this.listener = null;
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = null;
            }
            System.gc();
        }
        this.images = null;
        // Names are nulled one by one through the same routine a caller can use alone, before the
        // array itself is dropped.
        clearFileNames();
        this.fileNames = null;
        if (this.strings != null) {
            for (int i = 0; i < this.strings.length; i++) {
                for (int k = 0; k < this.strings[i].length; k++) {
                    this.strings[i][k] = null;
                }
            }
        }
        this.strings = null;
        System.gc();
    }

    /**
     * Empties one cached slot so getImage reloads it on next use; the index is not checked, so one
     * out of range throws, while a missing cache is ignored.
     */
    public final void clearImage(int i) {
        if (this.images != null) {
            this.images[i] = null;
        }
    }

    /**
     * Draws page pageIndex of animation animationIndex of object objectIndex: the page supplies
     * the frame index and an x, y shift, and every layer of that frame is drawn according to its
     * kind with that shift.
     */
    public final void paintFrame(Graphics graphics, int x, int y, Image[] spriteArr, int objectIndex, int animationIndex,
                                 int pageIndex, int flipState) {
        int sequencePtr = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (sequencePtr != 0) {
            // The animation-list position lies at entry + 2 + width, reached as entry + 1 +
            // data[0] + 1; in two-byte mode an object entry at 50 keeps it at 54.
            int frameOffset = readInt((sequencePtr + 1) + this.data[0] + 1) + (this.entrySizes[16] * animationIndex);
            if (frameOffset != 0) {
                // Skips the page count byte to read the page-list position; pages lie 6 bytes
                // apart, so page 2 starts 12 bytes after the first.
                frameOffset++;
                frameOffset = readInt(frameOffset) + (this.entrySizes[17] * pageIndex);
                if (frameOffset != 0) {
                    int frameIndex = this.data[frameOffset + 0] & 255;
                    // The object pointer moves to its frame-list position only here, after the
                    // animation lookup has used the entry start.
                    sequencePtr++;
                    int frameEntry = readInt(sequencePtr) + frameIndex * this.entrySizes[3];
                    if (frameEntry != 0) {
                        short pageX = readShort(frameOffset + 2);
                        short pageY = readShort(frameOffset + 4);
                        int layerCount = this.data[frameEntry + 0] & 255;
                        for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                            // A frame's layer entries are contiguous, 1 + width bytes each, so
                            // layer i sits at the first-layer position + i * that width; its kind
                            // byte comes first and the payload position follows at + 1.
                            int layer = readInt(frameEntry + 1) + (this.entrySizes[4] * layerIndex);
                            if (layer != 0) {
                                int layerData = readInt(layer + 1);
                                switch (this.data[layer] & 255) {
                                    case 0:
                                        drawClip(graphics, x, y, spriteArr, layerData, flipState, pageX, pageY);
                                        break;
                                    case 1:
                                        paintFilledRect(graphics, x, y, layerData, flipState, pageX, pageY);
                                        break;
                                    case 2:
                                        paintRect(graphics, x, y, layerData, flipState, pageX, pageY);
                                        break;
                                    case 3:
                                        drawText(graphics, x, y, layerData, pageX, pageY);
                                        break;
                                    case 4:
                                        // rectangle markers are not drawn
                                        if (this.listener != null) {}
                                        break;
                                    case 5:
                                        // cross markers are not drawn
                                        if (this.listener != null) {}
                                        break;
                                    case 6:
                                        drawLink(graphics, x, y, spriteArr, layerData, flipState, pageX, pageY);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws frame frameIndex of object objectIndex directly, with a shift supplied by the caller
     * instead of a page; drawLink calls it for linked objects, and its dispatch by layer kind
     * matches paintFrame.
     */
    public final void paintSequence(Graphics graphics, int x, int y, Image[] spriteArr, int objectIndex, int frameIndex,
                                    int flipState, int offsetX, int offsetY) {
        int sequencePtr = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (sequencePtr != 0) {
            sequencePtr++;
            // The frame-list position follows the count byte; frame i sits at that position + i *
            // frame width.
            sequencePtr = readInt(sequencePtr) + (this.entrySizes[3] * frameIndex);
            if (sequencePtr != 0) {
                int layerCount = this.data[sequencePtr + 0] & 255;
                for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                    int layer = readInt(sequencePtr + 1) + (this.entrySizes[4] * layerIndex);
                    if (layer != 0) {
                        int layerData = readInt(layer + 1);
                        switch (this.data[layer] & 255) {
                            case 0:
                                drawClip(graphics, x, y, spriteArr, layerData, flipState, offsetX, offsetY);
                                break;
                            case 1:
                                paintFilledRect(graphics, x, y, layerData, flipState, offsetX, offsetY);
                                break;
                            case 2:
                                paintRect(graphics, x, y, layerData, flipState, offsetX, offsetY);
                                break;
                            case 3:
                                drawText(graphics, x, y, layerData, offsetX, offsetY);
                                break;
                            case 4:
                                // rectangle markers are not drawn
                                if (this.listener != null) {}
                                break;
                            case 5:
                                // cross markers are not drawn
                                if (this.listener != null) {}
                                break;
                            case 6:
                                drawLink(graphics, x, y, spriteArr, layerData, flipState, offsetX, offsetY);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the resource at path in order (objects, images with clips and file names, string
     * tables), builds data, then loads every image. Returns false when the resource is missing or
     * reading throws, otherwise whether data was produced.
     */
    public final boolean load(String path) {
        boolean loaded;
        // Cleared first so a failed load leaves isLoaded false instead of keeping data from an
        // earlier resource.
        this.data = null;
        InputStream resourceAsStream = Platform.getResourceAsStream(path);
        if (resourceAsStream == null) {
            loaded = false;
        } else {
            DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            try {
                Object[] source = new Object[2];
                int objectCount = dataInputStream.readByte() & 255;
                Object[][] objects = new Object[objectCount][];
                for (int i = 0; i < objectCount; i++) {
                    // A 4-byte value in front of each object is read and discarded to keep the
                    // stream aligned.
                    dataInputStream.readInt();
                    readObjectData(dataInputStream, objects, i);
                }
                int imageCount = dataInputStream.readByte() & 255;
                short[][][] clips = new short[imageCount][][];
                this.fileNames = new String[imageCount];
                this.images = new Image[imageCount];
                for (int image = 0; image < clips.length; image++) {
                    // Each image: a clip count byte, four shorts per clip, then its file name in
                    // the length-prefixed modified UTF-8 form that readUTF reads.
                    clips[image] = new short[(dataInputStream.readByte() & 255)][4];
                    for (int clip = 0; clip < clips[image].length; clip++) {
                        for (int value = 0; value < clips[image][clip].length; value++) {
                            clips[image][clip][value] = dataInputStream.readShort();
                        }
                    }
                    this.fileNames[image] = dataInputStream.readUTF();
                }
                // String tables: a group count byte, then per group a count byte and that many UTF
                // strings.
                this.strings = new String[(dataInputStream.readByte() & 255)][];
                for (int group = 0; group < this.strings.length; group++) {
                    this.strings[group] = new String[(dataInputStream.readByte() & 255)];
                    for (int pos = 0; pos < this.strings[group].length; pos++) {
                        this.strings[group][pos] = dataInputStream.readUTF();
                    }
                }
                source[0] = objects;
                source[1] = clips;
                boolean[] usedObjects = new boolean[objects.length];
                boolean[] usedImages = new boolean[clips.length];
                // Every object is flagged before the walk, so markUsed only adds the images named
                // by kind-0 layers; its link branch finds each linked object already flagged.
                for (int i = 0; i < usedObjects.length; i++) {
                    usedObjects[i] = true;
                }
                for (int i = 0; i < usedObjects.length; i++) {
                    if (usedObjects[i]) {
                        markUsed(usedObjects, usedImages, objects, i);
                    }
                }
                // offsets are written in two bytes when the data fits, otherwise in four
                if (!buildData(true, usedObjects, usedImages, source)) {
                    buildData(false, usedObjects, usedImages, source);
                }
                System.gc();
                // Loads every image up front; slots whose file name is null stay empty, and images
                // already cached are kept.
                for (int i = 0; i < this.images.length; i++) {
                    getImage(i);
                }
                dataInputStream.close();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    dataInputStream.close();
                } catch (Exception ignored) {
                }
                return false;
            }
            loaded = isLoaded();
        }
        return loaded;
    }

    /**
     * Resolves page pageIndex of animation animationIndex to its frame and shift, then returns
     * getAnchor for the first point of point group 0, shifted by the page, negated per flip bit
     * and moved by x, y. Returns null when any position on the way computes to 0.
     */
    public final short[] getHitBox(int objectIndex, int animationIndex, int pageIndex, int x, int y, int flipState) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        offset++;
        // offset already points one past the entry start, so adding data[0] + 1 reaches the
        // animation-list position at entry + 2 + width.
        int animationOffset = readInt(offset + (this.data[0] + 1)) + (this.entrySizes[16] * animationIndex);
        if (animationOffset == 0) {
            return null;
        }
        animationOffset++;
        int pageOffset = readInt(animationOffset) + (this.entrySizes[17] * pageIndex);
        if (pageOffset == 0) {
            return null;
        }
        int frameIndex = this.data[pageOffset + 0] & 255;
        short pageX = readShort(pageOffset + 2);
        return getAnchor(objectIndex, frameIndex, 0, 0, x, y, flipState, pageX, readShort(pageOffset + 4));
    }

    /**
     * Returns x, y, width and height of the first rectangle of rectangle group 0 in frame
     * frameIndex, with offsetX, offsetY added, mirrored like the rectangle layers and moved by x,
     * y; null when a lookup computes position 0.
     */
    public final short[] getBounds(int objectIndex, int frameIndex, int x, int y, int flipState, int offsetX, int offsetY) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        offset++;
        int frameOffset = readInt(offset) + (this.entrySizes[3] * frameIndex);
        if (frameOffset == 0) {
            return null;
        }
        frameOffset++;
        // frameOffset is one past the frame entry, so adding data[0] + 1 reaches the
        // rectangle-group position at entry + 2 + width; the * 0 terms pick the first group and
        // then its first rectangle.
        int groupOffset = readInt(frameOffset + (this.data[0] + 1)) + (this.entrySizes[12] * 0);
        if (groupOffset == 0) {
            return null;
        }
        groupOffset++;
        int rectOffset = readInt(groupOffset) + (this.entrySizes[13] * 0);
        if (rectOffset == 0) {
            return null;
        }
        int rectX = readShort(rectOffset + 0) + offsetX;
        int rectY = readShort(rectOffset + 2) + offsetY;
        // Mirroring uses the rectangle's size so the box keeps its span: x 4 with width 10 and
        // flip bit 2 gives -4 - 10 + 1 = -13, covering -13..-4.
        int drawX = (flipState & 2) > 0 ? -rectX - readShort(rectOffset + 4) + 1 : rectX;
        int drawY = (flipState & 4) > 0 ? -rectY - readShort(rectOffset + 6) + 1 : rectY;
        short[] bounds = new short[4];
        // Results are cast to short, so sums outside -32768..32767 wrap around.
        bounds[0] = (short) (drawX + x);
        bounds[1] = (short) (drawY + y);
        bounds[2] = readShort(rectOffset + 4);
        bounds[3] = readShort(rectOffset + 6);
        return bounds;
    }

    /**
     * Returns point crossIndex of point group groupIndex in frame frameIndex as {x, y}, after
     * adding offsetX, offsetY, negating the axes chosen by flip bits 2 and 4 and adding x, y.
     * Points have no size, so mirroring is plain negation: a point at 5 with flip bit 2 and x 100
     * gives -5 + 100 = 95.
     */
    public final short[] getAnchor(int objectIndex, int frameIndex, int groupIndex, int crossIndex, int x, int y,
                                   int flipState, int offsetX, int offsetY) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        offset = readInt(offset + 1) + (this.entrySizes[3] * frameIndex);
        if (offset == 0) {
            return null;
        }
        // The frame's point-group position lies at entry + 3 + 2 * width, written here as (offset
        // + 1) + (data[0] + 1) * 2.
        offset = readInt((offset + 1) + (this.data[0] + 1) * 2) + (this.entrySizes[14] * groupIndex);
        if (offset == 0) {
            return null;
        }
        offset = readInt(offset + 1) + (this.entrySizes[15] * crossIndex);
        if (offset == 0) {
            return null;
        }
        int crossX = readShort(offset + 0) + offsetX;
        int crossY = readShort(offset + 2) + offsetY;
        return new short[]{(short) (((flipState & 2) > 0 ? -crossX : crossX) + x),
                (short) (((flipState & 4) > 0 ? -crossY : crossY) + y)};
    }

    /**
     * Returns every point of point group 0 in the frame shown by page pageIndex of animation
     * animationIndex, each shifted by the page's x, y and negated per flip bit, without any caller
     * position. Returns null for an empty group or when any position on the way is 0, including a
     * single point.
     */
    public final short[][] getPolygons(int objectIndex, int animationIndex, int pageIndex, int flipState) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        int animationOffset = readInt((offset + 1) + this.data[0] + 1) + (this.entrySizes[16] * animationIndex);
        if (animationOffset == 0) {
            return null;
        }
        int pageOffset = readInt(animationOffset + 1) + (this.entrySizes[17] * pageIndex);
        if (pageOffset == 0) {
            return null;
        }
        int frameIndex = this.data[pageOffset + 0] & 255;
        // The object pointer moves to its frame-list position only after the animation lookup
        // above has used the entry start.
        offset++;
        int frameOffset = readInt(offset) + frameIndex * this.entrySizes[3];
        if (frameOffset == 0) {
            return null;
        }
        frameOffset++;
        int groupOffset = readInt(frameOffset + (this.data[0] + 1) * 2) + (this.entrySizes[14] * 0);
        if (groupOffset == 0) {
            return null;
        }
        int count = this.data[groupOffset] & 255;
        if (count == 0) {
            return null;
        }
        short pageX = readShort(pageOffset + 2);
        short pageY = readShort(pageOffset + 4);
        short[][] points = new short[count][];
        for (int index = 0; index < count; index++) {
            // A group's points are contiguous and 4 bytes apart, so point i sits at the
            // first-point position + 4 * i.
            int crossOffset = readInt(groupOffset + 1) + (this.entrySizes[15] * index);
            if (crossOffset == 0) {
                return null;
            }
            int pointX = readShort(crossOffset + 0) + pageX;
            int pointY = readShort(crossOffset + 2) + pageY;
            if ((flipState & 2) > 0) {
                pointX = -pointX;
            }
            if ((flipState & 4) > 0) {
                pointY = -pointY;
            }
            points[index] = new short[2];
            points[index][0] = (short) pointX;
            points[index][1] = (short) pointY;
        }
        return points;
    }

    /**
     * Returns the points of point group groupIndex in frame frameIndex as {x, y} pairs moved by x,
     * y, with no flip and no page shift; null for an empty group or when a position on the way is
     * 0.
     */
    public final short[][] getRectangles(int objectIndex, int frameIndex, int groupIndex, int x, int y) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        offset = readInt(offset + 1) + (this.entrySizes[3] * frameIndex);
        if (offset == 0) {
            return null;
        }
        offset = readInt((offset + 1) + (this.data[0] + 1) * 2) + (this.entrySizes[14] * groupIndex);
        if (offset == 0) {
            return null;
        }
        int count = this.data[offset + 0] & 255;
        if (count == 0) {
            return null;
        }
        short[][] result = new short[count][];
        for (int index = 0; index < count; index++) {
            int crossOffset = readInt(offset + 1) + (this.entrySizes[15] * index);
            if (crossOffset == 0) {
                return null;
            }
            int pointX = readShort(crossOffset + 0);
            int pointY = readShort(crossOffset + 2);
            result[index] = new short[2];
            result[index][0] = (short) (pointX + x);
            result[index][1] = (short) (pointY + y);
        }
        return result;
    }

    /**
     * Number of points in cross group groupIndex of frame 0 of object objectIndex, or 0 when a
     * lookup reaches offset 0.
     */
    public final int getPartCount(int objectIndex, int groupIndex) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return 0;
        }
        int frameEntry = readInt(offset + 1) + (this.entrySizes[3] * 0);
        if (frameEntry == 0) {
            return 0;
        }
        offset = readInt((frameEntry + 1) + (this.data[0] + 1) * 2) + (this.entrySizes[14] * groupIndex);
        if (offset == 0) {
            return 0;
        }
        return this.data[offset + 0] & 255;
    }

    /**
     * Empties one cached slot like clearImage, but does nothing for an index outside the cache or
     * when no cache exists.
     */
    public final void clearImageSafe(int index) {
        if (this.images != null && index >= 0 && index < this.images.length) {
            this.images[index] = null;
        }
    }

    public final boolean isLoaded() {
        return this.data != null;
    }

    /**
     * Resolves page pageIndex of animation animationIndex to its frame and shift, then returns
     * getBounds for the first rectangle of rectangle group 0 with that shift, mirroring and x, y
     * applied.
     */
    public final short[] getRectBounds(int objectIndex, int animationIndex, int pageIndex, int x, int y, int flipState) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        int entryOffset = readInt((offset + 1) + this.data[0] + 1) + (this.entrySizes[16] * animationIndex);
        if (entryOffset == 0) {
            return null;
        }
        entryOffset = readInt(entryOffset + 1) + (this.entrySizes[17] * pageIndex);
        if (entryOffset == 0) {
            return null;
        }
        int frameIndex = this.data[entryOffset + 0] & 255;
        short pageX = readShort(entryOffset + 2);
        return getBounds(objectIndex, frameIndex, x, y, flipState, pageX, readShort(entryOffset + 4));
    }

    /**
     * Returns every rectangle of rectangle group groupIndex in frame frameIndex as {x, y, width,
     * height} exactly as stored, with no shift, mirroring or caller position; null for an empty
     * group or a 0 position.
     */
    public final short[][] getPoints(int objectIndex, int frameIndex, int groupIndex) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        offset = readInt(offset + 1) + (this.entrySizes[3] * frameIndex);
        if (offset == 0) {
            return null;
        }
        // entry + 1 + data[0] + 1 is the rectangle-group position at entry + 2 + width.
        offset = readInt((offset + 1) + (this.data[0] + 1)) + (this.entrySizes[12] * groupIndex);
        if (offset == 0) {
            return null;
        }
        int count = this.data[offset + 0] & 255;
        if (count == 0) {
            return null;
        }
        short[][] result = new short[count][];
        for (int index = 0; index < count; index++) {
            int rectOffset = readInt(offset + 1) + (this.entrySizes[13] * index);
            if (rectOffset == 0) {
                return null;
            }
            int rectX = readShort(rectOffset + 0);
            int rectY = readShort(rectOffset + 2);
            result[index] = new short[4];
            result[index][0] = (short) rectX;
            result[index][1] = (short) rectY;
            result[index][2] = readShort(rectOffset + 4);
            result[index][3] = readShort(rectOffset + 6);
        }
        return result;
    }

    /**
     * Like getPolygons but over rectangle group 0: each rectangle gets the page shift and is
     * mirrored by its own width or height per flip bit, so it keeps its size; the caller's
     * position is not added.
     */
    public final short[][] getPolygonPoints(int objectIndex, int animationIndex, int pageIndex, int flipState) {
        int offset = this.offsets[2] + (this.entrySizes[2] * objectIndex);
        if (offset == 0) {
            return null;
        }
        int animationOffset = readInt((offset + 1) + this.data[0] + 1) + (this.entrySizes[16] * animationIndex);
        if (animationOffset == 0) {
            return null;
        }
        int pageOffset = readInt(animationOffset + 1) + (this.entrySizes[17] * pageIndex);
        if (pageOffset == 0) {
            return null;
        }
        int frameIndex = this.data[pageOffset + 0] & 255;
        offset++;
        int frameOffset = readInt(offset) + frameIndex * this.entrySizes[3];
        if (frameOffset == 0) {
            return null;
        }
        frameOffset++;
        int groupOffset = readInt(frameOffset + (this.data[0] + 1)) + (this.entrySizes[12] * 0);
        if (groupOffset == 0) {
            return null;
        }
        int count = this.data[groupOffset] & 255;
        if (count == 0) {
            return null;
        }
        short pageX = readShort(pageOffset + 2);
        short pageY = readShort(pageOffset + 4);
        short[][] rects = new short[count][];
        for (int index = 0; index < count; index++) {
            int rectOffset = readInt(groupOffset + 1) + (this.entrySizes[13] * index);
            if (rectOffset == 0) {
                return null;
            }
            int rectX = readShort(rectOffset + 0) + pageX;
            int rectY = readShort(rectOffset + 2) + pageY;
            if ((flipState & 2) > 0) {
                rectX = -rectX - readShort(rectOffset + 4) + 1;
            }
            if ((flipState & 4) > 0) {
                rectY = -rectY - readShort(rectOffset + 6) + 1;
            }
            rects[index] = new short[4];
            rects[index][0] = (short) rectX;
            rects[index][1] = (short) rectY;
            rects[index][2] = readShort(rectOffset + 4);
            rects[index][3] = readShort(rectOffset + 6);
        }
        return rects;
    }

    /**
     * Walks the layers of every frame of object index: kind-0 layers flag their image in
     * usedShapes, and kind-6 layers flag the linked object in usedFrames and recurse into it. The
     * flag is set before recursing, so objects linking to each other in a loop are visited once
     * each. Indexes are read unsigned, and one past either array throws, which load turns into a
     * failed load.
     */
    private void markUsed(boolean[] usedFrames, boolean[] usedShapes, Object[][] frames, int index) {
        Object[][] groups = (Object[][])frames[index][0];
        int g = 0;
        while (g < groups.length) {
            Object[][] cells = (Object[][])groups[g][0];
            int c = 0;
            while (c < cells.length) {
                byte[] kind = (byte[])cells[c][0];
                if (kind[0] == (byte) 0) {
                    byte[] bytes = (byte[])cells[c][1];
                    if (!usedShapes[bytes[0] & 0xFF]) {
                        usedShapes[bytes[0] & 0xFF] = true;
                    }
                } else if (kind[0] == (byte) 6) {
                    byte[] bytes = (byte[])cells[c][1];
                    if (!usedFrames[bytes[0] & 0xFF]) {
                        usedFrames[bytes[0] & 0xFF] = true;
                        markUsed(usedFrames, usedShapes, frames, bytes[0] & 0xFF);
                    }
                }
                c++;
            }
            g++;
        }
    }

    /**
     * 0 before load and after release, otherwise the image count read from the stream, including
     * images that no layer uses.
     */
    public final int getImageCount() {
        return this.images == null ? 0 : this.images.length;
    }

    /**
     * Follows object sequenceIndex to animation frameIndex and to page stringCount of it, and
     * returns that page's frame index byte; 0 when the object or animation position is 0, but -1
     * when the page position is.
     */
    public final int getStringIndex(int sequenceIndex, int frameIndex, int stringCount) {
        int offset = offsets[2] + entrySizes[2] * sequenceIndex;
        if (offset == 0) {
            return 0;
        }
        offset = readInt(offset + 1 + data[0] + 1) + entrySizes[16] * frameIndex;
        if (offset == 0) {
            return 0;
        }
        offset = readInt(offset + 1) + entrySizes[17] * stringCount;
        if (offset == 0) {
            return -1;
        }
        return data[offset] & 0xFF;
    }

    /**
     * Loads an image on first request through Image.load with its file name and caches it; the
     * cache must exist (after load, before release) and the index be in range. A null name returns
     * null and leaves the slot empty.
     */
    public final Image getImage(int index) {
        if (this.images[index] == null) {
            if (getFileName(index) == null) {
                return null;
            }
            this.images[index] = Image.load(getFileName(index));
        }
        return this.images[index];
    }

    /**
     * Returns null for a group or position out of range and before load, relying on getStringCount
     * for the group bounds.
     */
    public final String getString(int index, int pos) {
        return (pos >= 0 && pos < getStringCount(index)) ? this.strings[index][pos] : null;
    }

    /**
     * Counts object entries, used or not, from the size of the object section: 4 objects in
     * two-byte mode span 24 bytes, and 24 / 6 = 4. Needs a finished load, because entrySizes[2] is
     * 0 before one.
     */
    public final int getSequenceCount() {
        return (offsets[3] - offsets[2]) / entrySizes[2];
    }

    /**
     * null when no names are held; a held array is indexed without a bounds check.
     */
    public final String getFileName(int index) {
        return this.fileNames == null ? null : this.fileNames[index];
    }

    /**
     * Reads the point-group count of frame 0 of object 5, the byte at frame entry + 2 + 2 * width;
     * 0 when the object or frame position computes to 0.
     */
    public final int getAnimationCount() {
        int offset = this.offsets[2] + (this.entrySizes[2] * 5);
        if (offset == 0) {
            return 0;
        }
        offset = readInt(offset + 1) + (this.entrySizes[3] * 0);
        if (offset == 0) {
            return 0;
        }
        return this.data[((this.data[0] + 1) * 2) + offset + 0] & 255;
    }

    /**
     * Returns the animation count of object index, the byte at entry + 1 + width; 0 when the entry
     * position computes to 0.
     */
    public final int getSpriteType(int index) {
        int offset = this.offsets[2] + (this.entrySizes[2] * index);
        if (offset == 0) {
            return 0;
        }
        return this.data[0 + (this.data[0] + 1) + offset] & 255;
    }

    /**
     * 0 for a negative or too large group index, or when no tables are loaded.
     */
    public final int getStringCount(int index) {
        return (index >= 0 && index < (this.strings == null ? 0 : this.strings.length)) ? this.strings[index].length : 0;
    }

    /**
     * Nulls each name in place but keeps the array, so images already cached stay usable while
     * slots emptied later can no longer be reloaded by getImage.
     */
    public final void clearFileNames() {
        if (this.fileNames != null) {
            for (int i = 0; i < this.fileNames.length; i++) {
                this.fileNames[i] = null;
            }
        }
    }
}
