#!/usr/bin/env python3
"""Writes the placeholder game data into src/main/assets (run from the project root).

Sprite sets (.dat) in the layout SpriteData.load reads, maps (.gms + .gll/.gls layers) in the
layout MapLoader.load reads, PNG images (also the .pal files, which GameScene loads as images),
and short silent sounds. Art is one solid shape per file; texts say what they stand for.
"""
import os
import struct
import zlib

OUT = "src/main/assets"

# ---------------------------------------------------------------- helpers


def u8(v): return struct.pack(">B", v)
def i16(v): return struct.pack(">h", v)
def i32(v): return struct.pack(">i", v)
def utf(s): b = s.encode("utf-8"); return struct.pack(">H", len(b)) + b


def write(path, data):
    path = os.path.join(OUT, path.lstrip("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


COLOURS = [(230, 60, 60), (60, 160, 60), (60, 90, 220), (230, 200, 40), (200, 80, 200),
           (40, 190, 200), (240, 140, 40), (140, 140, 140), (120, 70, 30), (250, 250, 250)]

# ---------------------------------------------------------------- images

FONT = {  # 5x7 capitals, one string of 7 rows per glyph
    "A": "01110100011000111111100011000110001", "B": "11110100011000111110100011000111110",
    "C": "01110100011000010000100001000101110", "D": "11110100011000110001100011000111110",
    "E": "11111100001000011110100001000011111", "F": "11111100001000011110100001000010000",
    "G": "01110100011000010111100011000101111", "K": "10001100101010011000101001001010001",
    "L": "10000100001000010000100001000011111", "M": "10001110111010110101100011000110001",
    "N": "10001110011010110011100011000110001", "O": "01110100011000110001100011000101110",
    "P": "11110100011000111110100001000010000", "R": "11110100011000111110101001001010001",
    "S": "01111100001000001110000010000111110", "U": "10001100011000110001100011000101110",
    "?": "01110100010000100010001000000000100", " ": "0" * 35,
}


def pixels(w, h, rgb, word="", scale=3):
    """Rows of a solid rectangle of colour rgb with an optional word in black, centred."""
    pix = [[rgb for _ in range(w)] for _ in range(h)]
    tw, th = len(word) * 6 * scale - scale, 7 * scale
    ox, oy = (w - tw) // 2, (h - th) // 2
    for n, ch in enumerate(word):
        for r in range(7):
            for c in range(5):
                if FONT[ch][r * 5 + c] == "1":
                    for dy in range(scale):
                        for dx in range(scale):
                            pix[oy + r * scale + dy][ox + (n * 6 + c) * scale + dx] = (0, 0, 0)
    return pix


def encode(pix):
    raw = b"".join(b"\0" + bytes(v for p in row for v in p) for row in pix)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", len(pix[0]), len(pix), 8, 2, 0, 0, 0))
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
          "Volume 3", "Volume 2", "Volume 1", "Sound off", "Sound on", "<<"]
WORD = {w: i for i, w in enumerate(LABELS)}
LABEL_GROUP = 12
DIALOG = [(250, 300, 130, 50), (420, 300, 130, 50)]  # the two buttons of every yes / no dialog


def word(w, x=4, y=4, rgb=(0, 0, 0)):
    return text(LABEL_GROUP, WORD[w], rgb, x, y)


def panel(title, buttons=("Yes", "No"), rects=DIALOG):
    """A dialog: a pale box with its question and a word in each button place."""
    layers = [fill(200, 180, 400, 200, (235, 225, 190)), word(title, 220, 200)]
    for (x, y, w, h), b in zip(rects, buttons):
        layers += [fill(x, y, w, h, (200, 200, 200)), word(b, x + 42, y + 10)]
    return layers


def button_size(i):
    return {2: (60, 80), 3: (60, 80), 4: (45, 45), 5: (90, 60), 7: (45, 45)}.get(i % 15, (150, 60))


# (object, frame) -> what differs from the plain frame: the layers, the rect groups and the cross
# groups the screens read (see GameScreen: buttons, slots and dialog places).
OVERRIDES = {
    (0, 0): {"crosses": [[(5, 440), (795, 440)] + CENTRES[2:]]},  # soft-key sprites: bottom corners
    (0, 1): {"rects": [DIALOG] + [GRID] * 3, "crosses": [[(250, 300), (550, 300)] + CENTRES[2:]]},
    (2, 0): {"crosses": [[(130, 190), (330, 190), (530, 190)], [(40, 180), (700, 180)]]},  # menu carousel, arrows
    (2, 11): {"layers": panel("Continue", ("Continue", "New game")), "rects": [DIALOG]},
    (2, 12): {"layers": panel("Restart?")},
    (2, 13): {"layers": panel("Exit game?")},
    (21, 0): {"layers": panel("More games?", ("More games", "Back"))},
    (5, 0): {"crosses": [[(100 + w * 250 + i * 50, 420) for i in range(3)] for w in range(3)]},  # world decorations
    (5, 1): {"rects": [[(40 + w * 250, 60, 220, 50) for w in range(3)]],  # world buttons
             "crosses": [[(40, 400), (560, 400), (300, 330)],  # shop, play, stage name
                         [(60 + i * 120, 200) for i in range(6)]]},  # the 6 stages of a world
    (5, 2): {"crosses": [[(0, 0)]]},
    (6, 0): {"rects": [[(40 + c * 150, 20, 140, 40) for c in range(3)]]},  # shop categories
    (6, 1): {"crosses": [[(60 + (i % 2) * 260, 90 + (i // 2) * 110) for i in range(6)]]},  # item slots
    (6, 37): {"rects": [[(0, 0, 240, 100)]]},
    (6, 55): {"layers": panel("Buy"), "rects": [DIALOG]},
    (8, 0): {"rects": [[(200, 150, 180, 60), (420, 150, 180, 60)]]},  # sound toggle, volume
}
OVERRIDES[(11, 0)] = {"crosses": [CENTRES, CENTRES, [(20, 0), (320, 0), (620, 0)],  # battle buttons
                                  [(20 + i * 125, 400) for i in range(6)]]}  # the 6 unit slots
OVERRIDES[(13, 0)] = {"crosses": [[(20 + (i % 4) * 195, 80 + (i // 4) * 80) for i in range(11)]]}  # units to pick
OVERRIDES[(13, 2)] = {"rects": [DIALOG]}  # picking done: play / clear
for f in (0, 1):  # battle text boxes (story, tutorial): a line box, the whole box, the portrait spot
    OVERRIDES[(12, f)] = {"layers": [fill(90, 300, 620, 90, (235, 225, 190))],
                          "rects": [[(100, 305, 600, 26), (100, 305, 600, 78)]], "crosses": [[(20, 300)]]}
for i, w in enumerate(["Start", "Exit", "Community", "More games", "Shop", "Achievements", "Options", "Help",
                       "About"]):
    OVERRIDES[(2, i + 1)] = {"layers": [word(w, 0, 0)]}  # menu icons 1..9
for f, w in [(1, "Volume 3"), (2, "Volume 2"), (3, "Volume 1"), (4, "Sound off"), (5, "Sound on")]:
    OVERRIDES[(8, f)] = {"layers": [fill(0, 0, 180, 60, (200, 200, 200)), word(w, 8, 16)]}
for f in range(30):  # button faces: normal 0..14, pressed 15..29
    w, h = button_size(f)
    face = [fill(0, 0, w, h, (210, 210, 210) if f < 15 else (130, 130, 130))]
    face += {4: [word("Buy", 2, 8)], 7: [word("<<", 8, 8)], 2: [word("<", 20, 20)], 3: [word(">", 20, 20)]}.get(f % 15, [])
    OVERRIDES[(20, f)] = {"layers": face, "rects": [[(0, 0, w, h)]], "crosses": [[(12, 16), (w - 40, 16)]]}


def menu_frame(obj, f, groups):
    o = OVERRIDES.get((obj, f), {})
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
        objects.append(sprite_obj(frames, anims(8, len(frames))))
    images = [("/menu/menu.png", (32, 32))] * 106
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
        fr = [menu_frame(obj, f, 2) for f in range(frames)]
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
