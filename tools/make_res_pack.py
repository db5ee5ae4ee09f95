#!/usr/bin/env python3
"""Makes the placeholder picture pack src/main/assets/360sdk_res/res_816.dat and the two loose
pictures the personal-center layout opens. The pack is DrawableResLoader's format: a table of
big-endian int offsets (entry i = start of picture i, entry i+1 = its end) followed by PNG bytes.
An id picks picture (id & 0xffff) + (nibble & 3) for each density nibble (bits 16-31) with bit 2
set; bit 3 of that nibble marks a nine-patch (compiled with `aapt singleCrunch`, Debian's aapt).
Every id literal in src/main/java that decodes that way gets an entry. Each picture is one solid
rectangle; its colour comes from the id, lighter for normal states, darker for pressed/selected/
checked ones, grey for disabled ones; close/back buttons get a mark.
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
STATES = re.compile(r'(?:setViewBackgroundStates|setImageStateDrawables|setStateBackground|setNinePatchBackground)'
                    r'\(\s*[^,()]+,' + NUM + ',' + NUM + '(?:,' + NUM + ')?\)')
GROUPS = {}  # id -> (hue id, state) for normal / pressed / disabled triples

def num(s):
    return (int(s, 16) if s.lstrip('-').lower().startswith('0x') else int(s)) & 0xffffffff

def scan():
    found = dict(EXTRA)
    for d, _, fs in os.walk(SRC):
        for f in fs:
            if not f.endswith('.java'):
                continue
            text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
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

def colour(v, k):
    v, k = GROUPS.get(v, (v, k))
    h = (v * 2654435761 % 360) / 360.0
    l, s = {'normal': (0.82, 0.55), 'on': (0.45, 0.65), 'off': (0.75, 0.0)}[k]
    return tuple(int(c * 255) for c in colorsys.hls_to_rgb(h, l, s))

def png(w, h, pixel):
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(w)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))

def picture(v, ctx, nine, tmp):
    rgb = colour(v, kind(ctx))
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
