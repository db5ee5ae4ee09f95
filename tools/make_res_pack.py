#!/usr/bin/env python3
"""Makes the placeholder picture pack src/main/assets/360sdk_res/res_816.dat and the two loose
pictures the personal-center layout opens. The pack is DrawableResLoader's format: a table of
big-endian int offsets (entry i = start of picture i, entry i+1 = its end) followed by PNG bytes.
An id picks picture (id & 0xffff) + (nibble & 3) for each density nibble (bits 16-31) with bit 2
set; bit 3 of that nibble marks a nine-patch (compiled with `aapt singleCrunch`, Debian's aapt).
Every id literal in src/main/java that decodes that way gets an entry. Each picture is one solid
rectangle; its hue comes from the id, its lightness from the state (darker for pressed/selected/
checked, grey for disabled) and from the text the code draws on it: dark fills under white or light
text, near-white nine-patch fills (panels, boxes, buttons) under dark or grey text, pastel for
pictures; close/back buttons get a mark.
Run from the project root: python3 tools/make_res_pack.py"""
import os, re, struct, subprocess, tempfile, zlib, colorsys

SRC, OUT = 'src/main/java', 'src/main/assets/360sdk_res'
SIZE = 36
# extra ids named by no literal: bank icons (GSR.bank_icon_*) and BankIconHelper's fallback
EXTRA = {0x40000009: 'bank', 0x40000A00: 'bank', 0x40000A01: 'bank', 0x40000A02: 'bank', 0x40000A03: 'bank'}
MARKS = {'close': ['10001', '01010', '00100', '01010', '10001'], 'back': ['00010', '00100', '01000', '00100', '00010']}

def is_id(v):
    hi = (v & 0xffffffff) >> 16
    nib = [(hi >> (4 * i)) & 15 for i in range(4)]
    return any(nib) and all(n == 0 or n & 4 for n in nib) and (v & 0xffff) < 4096

NUM = r'\s*(-?(?:0[xX][0-9a-fA-F]+|\d+))\s*'
STATES = re.compile(r'(?:setViewBackgroundStates|setImageStateDrawables|setStateBackground|setNinePatchBackground'
                    r'|setDrawableBackground|loadViewBackgroundDrawable)'
                    r'\(\s*(?:\(\s*\w+\s*\)\s*)?[^,()]+,' + NUM + ',' + NUM + '(?:,' + NUM + ')?\)')
GROUPS = {}  # id -> (hue id, state) for normal / pressed / disabled triples
INK = {}  # id -> what text is drawn on it: 'light' (white), 'grey' (grey, or a disabled state's), 'mixed' (both)
NAMED = {'WHITE': 0xffffff, 'BLACK': 0, 'GRAY': 0x888888, 'LTGRAY': 0xcccccc, 'DKGRAY': 0x444444}
TEXT = re.compile(r'(\w+)\.setTextColor\(\s*(Color\.(\w+)|-1|0[xX][0-9a-fA-F]{2}([0-9a-fA-F]{6})'
                  r'|Color\.parseColor\("#(?:[0-9a-fA-F]{2})?([0-9a-fA-F]{6})"\)'
                  r'|Color\.a?rgb\((?:\s*\d+\s*,)?\s*(\d+)\s*,\s*(\d+)\s*,\s*(\d+)\s*\))\s*\)')

def shade(m):
    """'light', 'grey' or 'dark' for the text colour of a setTextColor match (None: not a literal)."""
    if m.group(3) is not None and m.group(3) not in NAMED: return None
    rgb = (NAMED[m.group(3)] if m.group(3) else 0xffffff if m.group(2) == '-1'
           else int(m.group(4) or m.group(5), 16) if (m.group(4) or m.group(5))
           else (int(m.group(6)) << 16) | (int(m.group(7)) << 8) | int(m.group(8)))
    lum = sum(w * ((rgb >> sh & 255) / 255.0) ** 2.2 for w, sh in ((0.2126, 16), (0.7152, 8), (0.0722, 0)))
    return 'light' if lum >= 0.55 else 'grey' if lum >= 0.15 else 'dark'

def inks(text):
    """Marks ids set as the background of a view (or of the layout holding it) whose text the same
    file colours light or grey.
    A view that switches between white and darker text (enabled / counting down) keeps its
    disabled picture light."""
    views = {}
    for m in TEXT.finditer(text):
        k = shade(m)
        if k:
            views.setdefault(m.group(1), set()).add(k)
    stmts = [t for t in text.split(';') if 'Background' in t]
    sets = lambda name, stmt: re.search(r'\(\s*(?:\(\s*\w+\s*\)\s*)?' + name + r'\s*,|\b' + name
                                        + r'\.set\w*Background', stmt)
    for m in re.finditer(r'(\w+)\.addView\(\s*(\w+)', text):  # a layout is under the text of a child
        if m.group(2) in views and not any(sets(m.group(2), t) for t in stmts):  # that has no picture
            views.setdefault(m.group(1), set()).update(views[m.group(2)])
    literals = lambda t: [num(g) for g in re.findall(r'(?<![\w.])(-?(?:0[xX][0-9a-fA-F]+|\d{7,11}))\b', t)]
    drawables = {m.group(1): literals(m.group(0)) for m in re.finditer(r'Drawable\s+(\w+)\s*=[^;]*', text)}
    for stmt in stmts:
        for name, ks in views.items():
            if 'dark' in ks and len(ks) == 1:
                continue
            if sets(name, stmt):
                ids = literals(stmt) + [v for d, vs in drawables.items() if re.search(r'\b%s\b' % d, stmt) for v in vs]
                for i, v in enumerate(v for v in ids if is_id(v)):
                    INK.setdefault(v, set()).add('grey' if 'light' not in ks or (i == 2 and len(ks) > 1)
                                                 else 'light' if len(ks) == 1 else 'mixed')

def num(s):
    return (int(s, 16) if s.lstrip('-').lower().startswith('0x') else int(s)) & 0xffffffff

def scan():
    found = dict(EXTRA)
    for d, _, fs in os.walk(SRC):
        for f in fs:
            if not f.endswith('.java'):
                continue
            text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
            inks(text)
            for m in STATES.finditer(text):
                ids = [num(g) for g in m.groups() if g]
                for v, state in zip(ids, ('normal', 'on', 'off')):
                    GROUPS.setdefault(v, (ids[0], state))
            for line in text.splitlines():
                for m in re.finditer(r'(?<![\w.])(-?)(0[xX][0-9a-fA-F]+|\d{7,11})\b(?![.\w])', line):
                    s = m.group(2)
                    v = int(s, 16) if s.lower().startswith('0x') else int(s)
                    v = (-v if m.group(1) else v) & 0xffffffff
                    if is_id(v):
                        found[v] = found.get(v, '') + ' ' + line.lower()
    return found

def kind(ctx):
    if re.search(r'disable|unable|gray|grey', ctx): return 'off'
    if re.search(r'press|select|check|click|focus|_p\b|_on\b|\bon\b', ctx): return 'on'
    return 'normal'

def luminance(rgb):
    lin = [c / 255.0 / 12.92 if c / 255.0 <= 0.03928 else ((c / 255.0 + 0.055) / 1.055) ** 2.4 for c in rgb]
    return 0.2126 * lin[0] + 0.7152 * lin[1] + 0.0722 * lin[2]

def colour(v, k, nine):
    """The id's hue at the luminance its state and the text on it call for."""
    head, k = GROUPS.get(v, (v, k))
    h = (head * 2654435761 % 360) / 360.0
    under = INK.get(v, set())
    if under == {'light'}:  # white text: dark fills
        y = {'normal': 0.09, 'on': 0.04, 'off': 0.17}[k]
    elif 'light' in under or 'mixed' in under:  # white text here, dark there: mid fills
        y = {'normal': 0.24, 'on': 0.16, 'off': 0.3}[k]
    elif nine or under:  # panels, boxes and buttons under dark or grey text: near white
        y = {'normal': 0.9, 'on': 0.64, 'off': 0.8}[k]
    else:
        y = {'normal': 0.65, 'on': 0.32, 'off': 0.5}[k]
    s, lo, hi = (0.0 if k == 'off' else 0.6), 0.0, 1.0
    for _ in range(30):
        l = (lo + hi) / 2
        rgb = tuple(int(round(c * 255)) for c in colorsys.hls_to_rgb(h, l, s))
        lo, hi = (l, hi) if luminance(rgb) < y else (lo, l)
    return rgb

def png(w, h, pixel):
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def picture(v, ctx, nine, tmp):
    rgb = colour(v, kind(ctx), nine)
    fill = rgb + (255,)
    if nine:  # 1-px border: stretch the middle, pad 3 px on each side
        n = 12
        def px(x, y):
            edge_x, edge_y = x in (0, n + 1), y in (0, n + 1)
            if edge_x and edge_y: return (0, 0, 0, 0)
            if edge_x or edge_y:  # marks on the border, along its own axis
                return (0, 0, 0, 255) if 4 <= (y if edge_x else x) <= n - 3 else (0, 0, 0, 0)
            return fill
        src, dst = os.path.join(tmp, 'p.9.png'), os.path.join(tmp, 'p.png')
        open(src, 'wb').write(png(n + 2, n + 2, px))
        subprocess.run(['aapt', 'singleCrunch', '-i', src, '-o', dst], check=True, capture_output=True)
        return open(dst, 'rb').read()
    mark = next((MARKS[k] for k in MARKS if k in ctx), None)
    ink = (40, 40, 40, 255) if sum(rgb) > 380 else (255, 255, 255, 255)
    def px(x, y):
        if mark:
            cx, cy = (x - SIZE // 2 + 10) // 4, (y - SIZE // 2 + 10) // 4
            if 0 <= cx < 5 and 0 <= cy < 5 and mark[cy][cx] == '1': return ink
        return fill
    return png(SIZE, SIZE, px)

def main():
    found = scan()
    entries = {}
    for v, ctx in found.items():
        hi = v >> 16
        for i in range(4):
            n = (hi >> (4 * i)) & 15
            if n & 4:
                entries.setdefault((v & 0xffff) + (n & 3), (v, ctx, bool(n & 8)))
    count = max(entries) + 1
    with tempfile.TemporaryDirectory() as tmp:
        blobs = [picture(*entries[i], tmp) if i in entries else b'' for i in range(count)]
    offsets, pos = [], 4 * (count + 1)
    for b in blobs:
        offsets.append(pos)
        pos += len(b)
    offsets.append(pos)
    with open(os.path.join(OUT, 'res_816.dat'), 'wb') as f:
        f.write(struct.pack('>%di' % len(offsets), *offsets))
        for b in blobs:
            f.write(b)
    for name, rgb in (('360_personal_bg.png', (236, 240, 246, 255)), ('360_personal_close.png', None)):
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(png(SIZE, SIZE, lambda x, y: rgb) if rgb else picture(0x4000000A, 'close', False, None))
    print('%d ids, %d pictures, %d bytes' % (len(found), len(entries), pos))

if __name__ == '__main__':
    main()
