#!/usr/bin/env python3
"""Writes the placeholder game data into src/main/assets and the stand-in community server's pictures into
stubs/standin/community/img (run from the project root).

Sprite sets (.dat) in the layout SpriteData.load reads, maps (.gms + .gll/.gls layers) in the
layout MapLoader.load reads, PNG images (also the .pal files, which GameScene loads as images),
and short silent sounds. Art is one solid shape per file; texts say what they stand for.
"""
import os
import struct
import zlib

OUT = "src/main/assets"
IMG = "stubs/standin/community/img"  # pictures the stand-in community server serves

# ---------------------------------------------------------------- helpers


def u8(v): return struct.pack(">B", v)
def i16(v): return struct.pack(">h", v)
def i32(v): return struct.pack(">i", v)
def utf(s): b = s.encode("utf-8"); return struct.pack(">H", len(b)) + b


def write(path, data, root=OUT):
    path = os.path.join(root, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


COLOURS = [(230, 60, 60), (60, 160, 60), (60, 90, 220), (230, 200, 40), (200, 80, 200),
           (40, 190, 200), (240, 140, 40), (140, 140, 140), (120, 70, 30), (250, 250, 250)]

# ---------------------------------------------------------------- images

FONT = {  # 5x7 capitals and digits, one string of 7 rows per glyph
    "A": "01110100011000111111100011000110001", "B": "11110100011000111110100011000111110",
    "C": "01110100011000010000100001000101110", "D": "11110100011000110001100011000111110",
    "E": "11111100001000011110100001000011111", "F": "11111100001000011110100001000010000",
    "G": "01110100011000010111100011000101111", "H": "10001100011000111111100011000110001",
    "I": "01110001000010000100001000010001110", "K": "10001100101010011000101001001010001",
    "L": "10000100001000010000100001000011111", "M": "10001110111010110101100011000110001",
    "N": "10001110011010110011100011000110001", "O": "01110100011000110001100011000101110",
    "P": "11110100011000111110100001000010000", "Q": "01110100011000110001101011001001101",
    "R": "11110100011000111110101001001010001", "S": "01111100001000001110000010000111110",
    "T": "11111001000010000100001000010000100", "U": "10001100011000110001100011000101110",
    "V": "10001100011000110001100010101000100", "W": "10001100011000110101101011010101010",
    "Y": "10001100010101000100001000010000100", "Z": "11111000010001000100010001000011111",
    "0": "01110100011001110101110011000101110", "1": "00100011000010000100001000010001110",
    "2": "01110100010000100010001000100011111", "3": "11110000010000101110000010000111110",
    "4": "00010001100101010010111110001000010", "5": "11111100001111000001000011000101110",
    "6": "00110010001000011110100011000101110", "7": "11111000010001000100010000100001000",
    "8": "01110100011000101110100011000101110", "9": "01110100011000101111000010001001100",
    "?": "01110100010000100010001000000000100",
    " ": "0" * 35,
}


def stamp(pix, word, ox, oy, scale, ink, gap=None):
    """Draws the word into the pixel rows at ox, oy: glyphs scale times their size, gap pixels apart."""
    step = 5 * scale + (scale if gap is None else gap)
    for n, ch in enumerate(word):
        for r in range(7):
            for c in range(5):
                if FONT[ch][r * 5 + c] == "1":
                    for dy in range(scale):
                        for dx in range(scale):
                            pix[oy + r * scale + dy][ox + n * step + c * scale + dx] = ink


def pixels(w, h, rgb, word="", scale=3):
    """Rows of a solid rectangle of colour rgb with an optional word in black, centred."""
    pix = [[rgb for _ in range(w)] for _ in range(h)]
    stamp(pix, word, (w - (len(word) * 6 * scale - scale)) // 2, (h - 7 * scale) // 2, scale, (0, 0, 0))
    return pix


def encode(pix):
    raw = b"".join(b"\0" + bytes(v for p in row for v in p) for row in pix)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    kind = 6 if len(pix[0][0]) == 4 else 2  # RGBA where a pixel has an alpha, else RGB
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", len(pix[0]), len(pix), 8, kind, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def png(w, h, rgb, word=""):
    return encode(pixels(w, h, rgb, word))


def strips(words, w, colours):
    """soft.png: 17-pixel strips, one button word each (SplashScreen shows one strip per corner)."""
    return encode([row for word, rgb in zip(words, colours) for row in pixels(w, 17, rgb, word, 2)])


# ---------------------------------------------------------------- sprite sets

def fill(x, y, w, h, rgb):
    return b"\x01" + i16(w) + i16(h) + bytes(rgb) + i16(x) + i16(y)


def text(group, index, rgb, x=0, y=0):
    return b"\x03" + u8(group) + u8(index) + bytes(rgb) + u8(0) + u8(0) + i16(x) + i16(y)


def frame(layers, rect_groups, cross_groups):
    b = u8(len(layers)) + b"".join(layers)
    b += u8(len(rect_groups))
    for g in rect_groups:
        b += u8(len(g)) + b"".join(i16(x) + i16(y) + i16(w) + i16(h) for x, y, w, h in g)
    b += u8(len(cross_groups))
    for g in cross_groups:
        b += u8(len(g)) + b"".join(i16(x) + i16(y) for x, y in g)
    return b


def sprite_obj(frames, anims):
    b = i32(0) + u8(len(frames)) + b"".join(frames) + u8(len(anims))
    for pages in anims:
        b += u8(len(pages)) + b"".join(u8(f) + u8(d) + i16(dx) + i16(dy) for f, d, dx, dy in pages)
    return b


def sprite_set(objects, images, groups):
    b = u8(len(objects)) + b"".join(objects) + u8(len(images))
    for name, (w, h) in images:
        b += u8(1) + i16(0) + i16(0) + i16(w) + i16(h) + utf(name)
    b += u8(len(groups))
    for g in groups:
        b += u8(len(g)) + b"".join(utf(s) for s in g)
    return b


def anims(count, frames, pages=4, delay=1):
    return [[((a + p) % frames, delay, 0, 0) for p in range(pages)] for a in range(count)]


# Screen places for the 9 entries of every rect/cross group of the menu set: a 3 x 3 grid of
# 220 x 40 boxes (buttons, text lines, list cells); the crosses are the box centres.
GRID = [(40 + (i % 3) * 250, 60 + (i // 3) * 140, 220, 40) for i in range(9)]
CENTRES = [(x + w // 2, y + h // 2) for x, y, w, h in GRID]


LABELS = ["Start", "Exit", "Community", "More games", "Shop", "Achievements", "Options", "Help", "About",
          "Back", "Buy", "<", ">", "Continue", "New game", "Restart?", "Exit game?", "More games?", "Yes", "No",
          "Volume 3", "Volume 2", "Volume 1", "Sound off", "Sound on", "<<", "Saved game", "Quit stage?",
          "Retry stage?"]
WORD = {w: i for i, w in enumerate(LABELS)}
LABEL_GROUP = 12
DIALOG = [(250, 300, 130, 50), (420, 300, 130, 50)]  # the two buttons of every yes / no dialog
PANEL, BUTTON, DARK, WHITE = (235, 225, 190), (210, 210, 210), (40, 50, 80), (250, 250, 250)


def light(rgb):
    """The colour halfway to white, under a black word."""
    return tuple((c + 255) // 2 for c in rgb)


# Word images in the bitmap font, added to the menu set after its 106 image slots: file -> (word, scale,
# gap, ink, width, height). Each is the glyphs on a clear ground, laid over a frame's solid shape.
WORDS = {}


def label(w, x, y, bw, bh, ink=(0, 0, 0), most=3):
    """A clip layer: the word w as large as fits (at most `most` times the font), centred in the box x, y, bw, bh."""
    for scale, gap in ((3, 3), (2, 2), (2, 1), (1, 1)):
        tw, th = len(w) * (5 * scale + gap) - gap, 7 * scale
        if scale <= most and tw <= bw - 2 and th <= bh - 4:
            break
    name = "/menu/word_%s_%d%s%s.png" % (w.lower().replace(" ", "_").replace("?", ""), scale,
                                         "n" if gap < scale else "", "w" if ink != (0, 0, 0) else "")
    WORDS[name] = (w, scale, gap, ink, tw, th)
    x, y = x + (bw - tw) // 2, y + (bh - th) // 2
    return b"\x00" + u8(106 + list(WORDS).index(name)) + u8(0) + u8(0) + i16(x) + i16(y)


def word_png(w, scale, gap, ink, tw, th):
    """A word image: the glyphs in ink on a clear ground (RGBA)."""
    pix = [[(0, 0, 0, 0)] * tw for _ in range(th)]
    stamp(pix, w, 0, 0, scale, ink + (255,), gap)
    return encode(pix)


def button(x, y, w, h, name, rgb=BUTTON, ink=(0, 0, 0), most=3):
    """A box of one colour with its word."""
    return [fill(x, y, w, h, rgb), label(name, x, y, w, h, ink, most)]


def word(w, x=4, y=4, rgb=(0, 0, 0)):
    return text(LABEL_GROUP, WORD[w], rgb, x, y)


def panel(title, buttons=("Yes", "No"), rects=DIALOG):
    """A dialog: a pale box with its question and a word in each button place."""
    layers = [fill(200, 180, 400, 200, PANEL), word(title, 220, 200)]
    for (x, y, w, h), b in zip(rects, buttons):
        layers += button(x, y, w, h, b.upper(), (200, 200, 200), most=2)
    return layers


def button_size(i):
    # 0: the home menu's entries, wide enough for its longest word ("Achievements")
    return {0: (180, 60), 2: (60, 80), 3: (60, 80), 4: (45, 45), 5: (90, 60), 7: (45, 45), 9: (45, 45),
            14: (120, 60)}.get(i % 15, (150, 60))


def text_box(x, y, w, line, lines=1, slider=None):
    """A pale panel under a text box: rect group 0 holds the line box (its width wraps the text, its height
    is the line step) and the whole box; cross 0 is the scroll slider's place."""
    return {"layers": [fill(x - 20, y - 15, w + 40, line * lines + 30, PANEL)],
            "rects": [[(x, y, w, line), (x, y, w, line * lines)]], "crosses": [[slider or (x + w + 60, y)]]}


# (object, frame) -> what differs from the plain frame: the layers, the rect groups and the cross
# groups the screens read (see GameScreen: buttons, slots and dialog places).
OVERRIDES = {
    (0, 0): {"crosses": [[(5, 440), (795, 440)] + CENTRES[2:]]},  # soft-key sprites: bottom corners
    # the dialog buttons; the soft-key sprites go to the dialog's lower corners, clear of them
    (0, 1): {"rects": [DIALOG] + [GRID] * 3, "crosses": [[(205, 338), (595, 338)] + CENTRES[2:]]},
    # the scroll slider: a track as long as its range (rect height) and the knob centred on its place
    (0, 3): {"layers": [fill(-5, -20, 10, 240, (90, 90, 90))], "rects": [[(-5, 0, 10, 200)]]},
    (0, 4): {"layers": [fill(-15, -20, 30, 40, (240, 140, 40))], "rects": [[(-15, -20, 30, 40)]]},
    (2, 0): {"crosses": [[(110, 190), (310, 190), (510, 190)], [(40, 180), (700, 180)]]},  # menu carousel, arrows
    (2, 11): {"layers": panel("Saved game", ("New game", "Continue")), "rects": [DIALOG]},  # 0: restart prompt
    (2, 12): {"layers": panel("Restart?")},
    (2, 13): {"layers": panel("Exit game?")},
    (21, 0): {"layers": panel("More games?", ("More games", "Back"))},
    (3, 2): {"layers": [fill(90, 390, 620, 60, PANEL)],  # transition: its tip's box (window, line)
             "rects": [[(110, 405, 580, 30), (110, 405, 580, 30)]], "crosses": [[(5, 440), (795, 440)]]},
    (3, 9): {"rects": [[(110, 405, 580, 30), (110, 405, 580, 30)]]},
    (4, 0): text_box(120, 120, 560, 30, 8),  # story: the lines scroll up through the box
    (9, 0): text_box(120, 80, 520, 30),  # help, about: as many lines as their texts have
    (10, 0): text_box(120, 80, 520, 30),
    (5, 0): {"crosses": [[(100 + w * 250 + i * 50, 420) for i in range(3)] for w in range(3)]},  # world decorations
    (5, 1): {"rects": [[(40 + w * 250, 60, 220, 50) for w in range(3)]],  # world buttons
             "crosses": [[(40, 400), (560, 400), (300, 330)],  # shop, play, stage name
                         [(60 + i * 120, 200) for i in range(6)]]},  # the 6 stages of a world
    (5, 2): {"crosses": [[(0, 0)]]},
    (5, 14): {"layers": button(0, 0, 90, 60, "LOCKED", (70, 70, 70), (220, 220, 220))},  # a locked stage
    (5, 17): {"layers": [label("START", 0, 0, 150, 60)]},  # on the play button
    (5, 40): {"layers": [fill(70, -6, 26, 26, (250, 220, 0))]},  # star on the stage to play next
    (5, 41): {"layers": [fill(130, -6, 26, 26, (230, 60, 60))]},  # mark on the shop button
    (6, 0): {"layers": [fill(590, 120, 200, 180, PANEL)],  # shop: item text box; coins, slider, coin mark
             "rects": [[(40 + c * 150, 20, 140, 40) for c in range(3)]],
             "crosses": [[(780, 28), (575, 110), (610, 30)]]},
    (6, 1): {"crosses": [[(60 + (i % 2) * 260, 90 + (i // 2) * 110) for i in range(6)]]},  # item slots
    (6, 7): {"layers": [fill(0, -8, 240, 8, (250, 220, 0))]},  # the chosen item
    (6, 8): {"layers": button(150, 70, 90, 30, "OWNED", (60, 160, 60))},
    (6, 35): {"layers": [label("PICK AN ITEM", 600, 130, 180, 40)]},
    (6, 36): {"rects": [[(600, 130, 180, 30), (600, 130, 180, 150)]]},  # item text: line, window
    (6, 37): {"rects": [[(0, 0, 240, 100)]], "crosses": [[(10, 70)]]},  # slot size, price place
    (6, 38): {"layers": [fill(0, 0, 240, 100, (60, 60, 60))]},  # an empty slot
    (6, 40): {"layers": [fill(0, 0, 24, 24, (250, 210, 40))]},  # coin mark
    (6, 54): {"layers": [fill(0, 66, 240, 34, (60, 60, 60))]},  # price strip of an item not owned
    (6, 55): {"layers": panel("Buy"), "rects": [DIALOG]},
    # achievements: name boxes (title line, then the name a line lower), description boxes, the slider,
    # the earned marks of the 6 rows shown, the soft-key sprites
    (7, 0): {"layers": [fill(30, 40, 700, 372, PANEL)],
             "rects": [[(50, 50 + r * 60, 250, 26) for r in range(6)], [(320, 50 + r * 60, 300, 26) for r in range(6)]],
             "crosses": [[(760, 70)], [(628, 64 + r * 60) for r in range(6)], [(5, 440), (795, 440)]]},
    (7, 1): {"layers": button(0, 0, 90, 30, "DONE", (60, 170, 60))},
    (8, 0): {"rects": [[(200, 150, 180, 60), (420, 150, 180, 60)]]},  # sound toggle, volume
    # results: the lower panel and the upper one with its rows (label and row place), numbers right-aligned at
    # the two columns; then the total with its coin mark, the challenge score button, the send score button
    (11, 5): {"layers": [fill(0, 395, 800, 85, DARK)]},
    (15, 0): {"layers": []},
    (15, 1): {"layers": [label("SCORE", 170, 150, 200, 24, WHITE)], "crosses": [[(170, 150)]]},
    (15, 2): {"layers": [label("SHEEP LOST", 170, 195, 200, 24, WHITE)], "crosses": [[(170, 195)]]},
    (15, 3): {"layers": [label("BUILDINGS", 170, 240, 200, 24, WHITE)], "crosses": [[(170, 240)]]},
    (15, 4): {"layers": [label("TOTAL COINS", 170, 295, 200, 24, WHITE)], "crosses": [[(620, 295), (630, 295)]]},
    (15, 5): {"layers": [fill(150, 90, 500, 300, DARK), label("RESULTS", 150, 95, 500, 40, WHITE),
                         label("COINS", 520, 125, 100, 20, WHITE)], "crosses": [[(470, 0), (620, 0)]]},
    (15, 6): {"layers": button(250, 340, 300, 36, "CHALLENGE SCORE"), "rects": [[(250, 340, 300, 36)]]},
    (15, 7): {"layers": button(5, 435, 45, 45, "SEND")},
    # the cheering units played over the results: around the panel, clear of its texts and the buttons
    (27, 0): {"crosses": [[(40, 110), (40, 210), (40, 310), (710, 110), (710, 210), (710, 310), (250, 420),
                           (380, 420), (510, 420)]]},
    # achievements earned in the stage: a list of names (red, centred), the scroll button and the slider
    (16, 0): {"layers": [fill(200, 80, 400, 300, WHITE), label("NEW ACHIEVEMENTS", 200, 88, 400, 30)],
              "crosses": [[(400, 130 + r * 44) for r in range(5)], [(550, 330), (575, 140)]]},
    (13, 0): {"layers": [fill(10, 70, 780, 240, DARK)],  # units to pick
              "crosses": [[(20 + (i % 4) * 195, 80 + (i // 4) * 80) for i in range(11)]]},
    (13, 1): {"layers": button(250, 320, 300, 40, "PICK YOUR UNITS", PANEL)},
    (14, 0): {"layers": [fill(250, 50, 300, 380, PANEL)] + [  # pause menu
        layer for i, w in enumerate(["RESUME", "OPTIONS", "HELP", "QUIT", "RETRY"])
        for layer in button(280, 70 + i * 70, 240, 56, w)], "rects": [[(280, 70 + i * 70, 240, 56) for i in range(5)]]},
    (14, 1): {"layers": panel("Quit stage?")},
    (14, 2): {"layers": panel("Retry stage?")},
}
for f in (2, 3):  # picking done: play / clear
    OVERRIDES[(13, f)] = {"layers": button(*DIALOG[0], "PLAY") + button(*DIALOG[1], "CLEAR"), "rects": [DIALOG]}
OVERRIDES[(11, 0)] = {"crosses": [CENTRES, CENTRES, [(20, 0), (320, 0), (620, 0)],  # battle buttons
                                  [(20 + i * 125, 400) for i in range(6)]]}  # the 6 unit slots
for f in (0, 1):  # battle text boxes (story, tutorial): a line box, the whole box, the portrait spot
    OVERRIDES[(12, f)] = {"layers": [fill(90, 300, 620, 90, PANEL)],
                          "rects": [[(100, 305, 600, 26), (100, 305, 600, 78)]], "crosses": [[(20, 300)]]}
for i, w in enumerate(["Start", "Exit", "Community", "More games", "Shop", "Achievements", "Options", "Help",
                       "About"]):
    OVERRIDES[(2, i + 1)] = {"layers": [word(w, 0, 0)]}  # menu icons 1..9
for f, w in [(1, "Volume 3"), (2, "Volume 2"), (3, "Volume 1"), (4, "Sound off"), (5, "Sound on")]:
    OVERRIDES[(8, f)] = {"layers": [fill(0, 0, 180, 60, (200, 200, 200)), word(w, 8, 16)]}
for w in range(3):  # world buttons, the chosen one bright; the hint while no stage is chosen
    for f, rgb in ((2 + w * 2, (250, 200, 90)), (3 + w * 2, (150, 150, 150))):
        OVERRIDES.setdefault((5, f), {})["layers"] = button(40 + w * 250, 60, 220, 50, "WORLD %d" % (w + 1), rgb)
    OVERRIDES[(5, 67 + w)] = {"layers": button(0, 0, 200, 40, "PICK A STAGE", PANEL)}
for i in range(6):  # the stage numbers on the open stage buttons
    OVERRIDES[(5, 8 + i)] = {"layers": [label(str(i + 1), 0, 0, 90, 60)]}
for s in range(18):  # the chosen stage's name
    OVERRIDES[(5, 18 + s)] = {"layers": button(0, 0, 200, 40, "STAGE %d" % (s + 1), PANEL)}
for c in range(3):  # shop categories, the chosen one bright
    for f, rgb in ((1 + c * 2, (250, 200, 90)), (2 + c * 2, (150, 150, 150))):
        OVERRIDES.setdefault((6, f), {})["layers"] = button(40 + c * 150, 20, 140, 40, "ITEMS %d" % (c + 1), rgb)
for i in range(16):  # shop item pictures, above the price (white, on the dark strip or the black ground)
    OVERRIDES[(6, 9 + i)] = {"layers": button(0, 0, 240, 66, "ITEM %d" % (i + 1), light(COLOURS[i % 7]))}
for t, w in enumerate(["SHOOTER", "RAPID", "HOUSE", "WALL", "TRAP", "BEAM", "BOOST", "ZAP", "BOMB", "LOB", "WIRE"]):
    OVERRIDES[(18, t)] = {"layers": button(0, 0, 100, 22, w, light(COLOURS[(18 + t) % len(COLOURS)]))}  # card icons
FACES = {9: "OK", 10: "PAUSE", 11: "SHOP", 12: "REPAIR", 13: "SELL"}  # words of buttons drawn without an icon
for f in range(30):  # button faces: normal 0..14, pressed 15..29
    w, h = button_size(f)
    rgb = (210, 210, 210) if f < 15 else (130, 130, 130)
    if f % 15 == 14:  # unit cards: dark, so their yellow cost reads
        rgb = (70, 80, 110) if f < 15 else (40, 45, 65)
    face = [fill(0, 0, w, h, rgb)]
    face += {4: [word("Buy", 2, 8)], 7: [word("<<", 8, 8)], 2: [word("<", 20, 20)], 3: [word(">", 20, 20)]}.get(f % 15, [])
    face += [label(FACES[f % 15], 0, 0, w, h)] if f % 15 in FACES else []
    # cross 0: where an icon goes (stage number, start), or a card's cost (right-aligned); cross 1: a card's icon
    icon = {5: (0, 0), 6: (0, 0), 14: (110, 32)}.get(f % 15, (12, 16))
    OVERRIDES[(20, f)] = {"layers": face, "rects": [[(0, 0, w, h)]],
                          "crosses": [[icon, (10, 6) if f % 15 == 14 else (w - 40, 16)]]}

# object -> {animation: pages} where the plain cycle would show a frame above (the screens' layers,
# panels and buttons) instead of a plain square
ANIMS = {
    0: {0: [(10 + p, 1, 0, 0) for p in range(4)]},  # soft-key sprites
    3: {0: [(10 + p, 1, 0, 0) for p in range(4)], 1: [(14 + p, 1, 0, 0) for p in range(4)], 2: [(2, 1, 0, 0)]},
    4: {0: [(0, 1, 0, 0)]},  # the story box
    5: {1: [(40, 1, 0, 0)], 7: [(41, 1, 0, 0)],  # star, shop mark, world decorations
        **{a: [(42 + a * 4 + p, 1, 0, 0) for p in range(4)] for a in (2, 3, 4)}},
    6: {5: [(40, 1, 0, 0)], 6: [(7, 1, 0, 0)]},  # coin mark, chosen item
    11: {a: [(6 + a * 4 + p, 1, 0, 0) for p in range(4)] for a in (2, 3)},  # the HUD's two banners
    15: {0: [(f, 3, 0, 0) for f in range(5)]},  # results: the rows, then the total (frame 4)
    16: {0: [(10 + p, 1, 0, 0) for p in range(4)]},  # the list's scroll button
}


def menu_frame(obj, f, groups, overrides=OVERRIDES):
    o = overrides.get((obj, f), {})
    layers = o.get("layers", [fill(0, 0, 36, 36, COLOURS[(obj + f) % len(COLOURS)])])
    return frame(layers, o.get("rects", [GRID] * groups), o.get("crosses", [CENTRES] * groups))


def page(words, box=0):
    """A battle text: TextPager pages start with a "/box/portrait" line ('|' breaks lines)."""
    return "/%d/2|%s" % (box, words)


# Stage 1's tutorial: GameScene waits for an action at the end of pages 0, 1, 3, 4 and 5, then plays
# after the last one (7 pages).
TUTORIAL_1 = ["Tutorial 1.1: tap the marked cell", "Tutorial 1.2: tap a unit card to build there",
              "Tutorial 1.3: the building is hurt", "Tutorial 1.4: tap the repair button",
              "Tutorial 1.5: tap the building to repair it", "Tutorial 1.6: tap the sell button, then the building",
              "Tutorial 1.7: the wolves are coming"]


def menu_set():
    objects = []
    for obj in range(33):
        if obj == 19:  # digit font: frames base + digit, bases 0 / 10 / 20 in three colours
            frames = [frame([text(0, f % 10, COLOURS[(3, 9, 5)[f // 10]])], [[(0, 0, 16, 24)]], [[(0, 0)]])
                      for f in range(30)]
        else:
            count = {5: 70, 6: 56}.get(obj, 30)
            frames = [menu_frame(obj, f, 4 if f < 2 else 1) for f in range(count)]
        cycle = anims(8, len(frames))
        for a, pages in ANIMS.get(obj, {}).items():
            cycle[a] = pages
        objects.append(sprite_obj(frames, cycle))
    images = [("/menu/menu.png", (32, 32))] * 106 + [(name, w[4:]) for name, w in WORDS.items()]
    groups = [
        [str(d) for d in range(10)],
        ["Help"] + ["About"] + ["Text 1.%d" % i for i in range(2, 19)] + [page("Boss story")],
        ["Story 1", "Story 2"],
        ["Shop item %d" % (i + 1) for i in range(27)],
        ["Achievement %d" % (i + 1) for i in range(11)],
        ["Achievement %d name" % (i + 1) for i in range(11)],
        ["Achievement %d description" % (i + 1) for i in range(11)],
        [page("Stage story %d" % (i + 1)) for i in range(24)],
        ["Text 8.%d" % i for i in range(10)],
        ["|".join(page(w, 1) for w in TUTORIAL_1)] + [page("Tutorial %d" % (i + 1), 1) for i in range(1, 9)],
        ["Text 10.%d" % i for i in range(10)],
        ["Tip %d" % (i + 1) for i in range(10)],
        LABELS,
    ]
    return sprite_set(objects, images, groups)


def unit_set(count, frames=16, phases=8):
    """Battle sprites: one square per object, centred on the unit's position."""
    objects = []
    for obj in range(count):
        rgb = COLOURS[obj % len(COLOURS)]
        fr = [frame([fill(-20, -20, 40, 40, rgb)], [[(-20, -20, 40, 40)]], [[(0, -20)]]) for _ in range(frames)]
        objects.append(sprite_obj(fr, anims(phases, frames)))
    return sprite_set(objects, [], [])


def simple_set(anim_counts, images, frames=6):
    objects = []
    for obj, count in enumerate(anim_counts):
        fr = [menu_frame(obj, f, 2, {}) for f in range(frames)]
        objects.append(sprite_obj(fr, anims(count, frames, pages=6, delay=2)))
    return sprite_set(objects, images, [])


def loading_set():
    """The loading screen: logo (animation 0), bar (1) with its segments (frames 6, 7), and the
    indicator dots (2) at the crosses of frame 1."""
    dots = [(330 + i * 30, 340) for i in range(5)]
    bar = [(200, 380, 400, 24), (200, 380, 40, 24)]
    frames = [frame([fill(300, 150, 200, 80, (240, 200, 60)), text(0, 0, (0, 0, 0), 330, 175)], [bar], [dots]),
              frame([fill(200, 380, 400, 24, (80, 80, 80))], [bar], [dots])]
    frames += [frame([fill(0, 0, 16, 16, COLOURS[i])], [bar], [dots]) for i in range(4)]
    frames += [frame([fill(2, 2, 36, 20, rgb)], [bar], [dots]) for rgb in ((60, 200, 60), (120, 230, 120))]
    anim = [[(0, 1, 0, 0)], [(1, 1, 0, 0)], [(f, 1, 0, 0) for f in range(2, 6)]]
    return sprite_set([sprite_obj(frames, anim)], [], [["Loading"]])


# ---------------------------------------------------------------- maps

def gms(layers):
    return i32(5) + b"".join(i32(v) for v in (60, 60, 9, 5, 0)) + i32(0) + i32(len(layers)) + b"".join(
        utf("map\\" + name) for name in layers)


def gll(obstacles):
    """9 x 5 short grid: low byte 1 = a cell; high byte 1 / 2 = an obstacle of that kind."""
    cells = [[1] * 9 for _ in range(5)]
    for (x, y), kind in obstacles.items():
        cells[y][x] = (kind << 8) | 1
    return b"".join(i16(v) for row in cells for v in row)


def gls(rows):
    return i32(0) + i32(len(rows)) + b"".join(i32(len(r)) + b"".join(i32(v) for v in r) for r in rows)


def spawn_rows(stage):
    lanes = 3 if stage < 2 else 5
    cols = 8 if 6 <= stage < 12 else 9
    x = cols * 60 + 20
    pool = [3, 0, 1, 2, 4, 5, 6]
    rows = []  # y is the row's top (lane * 60): the game adds the origin and uses it as the layer buildings share
    # stage 1 (a start score of 100, a shooter costs 100, a house pays 25 every 100 frames) spaces its
    # first wolves 280 frames apart, so two houses then a shooter on each row hold it
    gap = 280 if stage == 0 else 30
    for i in range(3):  # wave 0: three plain wolves
        rows.append([0, x, (i * 2 % lanes) * 60, 3, 20 + i * gap, 0])
    for i in range(3):  # wave 1: the stage's mix
        rows.append([0, x, ((i * 2 + 1) % lanes) * 60, pool[(stage + i) % len(pool)], 20 + i * 30, 1])
    if stage % 6 // 2 == 2:  # boss stages: the boss comes last
        rows.append([0, x, (lanes // 2) * 60, 10, 40, 2])
    return rows


# ---------------------------------------------------------------- sounds

def wav():
    samples = bytes([128]) * 800  # 0.1 s of silence, 8 kHz 8-bit mono
    fmt = struct.pack("<HHIIHH", 1, 1, 8000, 8000, 1, 8)
    return (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVE" + b"fmt " + struct.pack("<I", 16) + fmt
            + b"data" + struct.pack("<I", len(samples)) + samples)


def mid():
    track = b"\x00\x90\x3c\x40\x60\x80\x3c\x40\x00\xff\x2f\x00"  # one short middle C
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


# ---------------------------------------------------------------- all files

def main():
    write("/loading/loading.dat", loading_set())
    write("/menu/menu.dat", menu_set())
    write("/op/opening.dat", simple_set([5, 16], [("/op/opening.png", (32, 32))] * 7))
    write("/sprite/building.dat", unit_set(13))
    write("/sprite/sheep.dat", unit_set(16))
    write("/sprite/wolf.dat", unit_set(16))
    write("/sprite/attacker.dat", unit_set(8))

    write("/menu/menu.png", png(32, 32, (120, 120, 120)))
    for name, w in WORDS.items():
        write(name, word_png(*w))
    write("/op/opening.png", png(32, 32, (90, 140, 220)))
    for name, size, rgb, word in [
            ("cmcc", (48, 48), (230, 60, 60), ""), ("sp", (48, 48), (60, 160, 60), ""),
            ("cp", (48, 48), (60, 90, 220), ""), ("bg", (800, 480), (40, 60, 90), ""),
            ("des0", (48, 48), (230, 200, 40), ""), ("des1", (48, 48), (200, 80, 200), ""),
            ("roll0", (40, 40), (250, 250, 250), ""), ("roll1", (40, 40), (240, 140, 40), ""),
            ("roll2", (40, 40), (40, 190, 200), ""), ("gamelogo", (300, 80), (240, 200, 60), "GAME"),
            ("sound", (200, 40), (250, 250, 250), "SOUND?"), ("star", (40, 40), (250, 220, 0), ""),
            ("last", (800, 480), (60, 90, 160), "MORE GAMES")]:
        write("/standard/%s.png" % name, png(size[0], size[1], rgb, word))
    # strips 1..4: sound on / sound off (splash), more games / back (end screen)
    write("/standard/soft.png", strips(["ON", "OFF", "MORE", "BACK"], 80,
                                       [(60, 200, 60), (220, 70, 70), (60, 120, 220), (200, 200, 200)]))
    # palettes: the day / world colour sets, loaded as images
    pals = [("day_%d_%d", 3), ("day0_%d_%d", 4), ("day1_%d_%d", 5), ("day2_%d_%d", 8)]
    for n, (pattern, count) in enumerate(pals):
        for day in (1, 2):
            for i in range(count):
                write("/menu/" + (pattern % (day, i)) + ".pal", png(32, 32, COLOURS[(n * 2 + day + i) % 10]))
    for i in (1, 2, 3):
        write("/menu/salute%d.pal" % i, png(32, 32, COLOURS[i + 5]))
    # the community hub's bottom bar (FuncMenuView): each button's icon, 40 x 40 like its ImageView, and its
    # focused form; the stand-in community server serves them from its img folder, and the layout shows the icon
    # (res/drawable/gc_menu_KEY.png) until the bar loads them
    for key, lines, rgb in [("interaction", ["INTER", "ACTION"], COLOURS[1]), ("userhome", ["MY", "HOME"], COLOURS[2]),
                            ("stroll", ["STROLL"], COLOURS[4])]:
        for name, c in ((key, light(rgb)), (key + "_focus", (250, 200, 90))):
            write(name + ".png", encode([r for w in lines for r in pixels(40, 40 // len(lines), c, w, 1)]), IMG)
        write("gc_menu_%s.png" % key, open(os.path.join(IMG, key + ".png"), "rb").read(), "src/main/res/drawable")

    write("/map/plain.gll", gll({}))
    write("/map/rocks.gll", gll({(4, 1): 1, (6, 3): 2}))
    for stage in range(18):
        write("/map/demo_%d.gls" % (stage + 1), gls(spawn_rows(stage)))
        write("/map/demo_%d.gms" % (stage + 1),
              gms(["plain.gll" if stage < 2 else "rocks.gll", "demo_%d.gls" % (stage + 1)]))

    write("/standard/sound.mid", mid())
    for n in (1, 2, 3, 5):
        write("/music/%d.mid" % n, mid())
    for n in range(6, 33):
        write("/music/%d.wav" % n, wav())


if __name__ == "__main__":
    main()
