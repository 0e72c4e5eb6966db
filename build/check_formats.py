#!/usr/bin/env python3
"""Checks that string resources formatted with arguments in src/main/java carry matching placeholders.
Prints one line per call: file:line, resource, placeholders, arguments; '!!' marks a count mismatch."""
import glob, os, re, sys, xml.etree.ElementTree as ET
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
vals = {}
for f in glob.glob(root + '/src/main/res/values/*.xml'):
    for e in ET.parse(f).getroot():
        if e.tag in ('string', 'plurals', 'string-array'):
            items = [''.join(e.itertext())] if e.tag == 'string' else [''.join(i.itertext()) for i in e]
            vals[(e.tag.replace('-', '_').replace('string_array', 'array'), e.get('name'))] = items
ids = {}
for e in ET.parse(root + '/src/main/res/values/public.xml').getroot():
    ids[int(e.get('id'), 16)] = (e.get('type'), e.get('name'))
excl = set(re.findall(r'<exclude>([^<]+)</exclude>', open(root + '/pom.xml').read()))
PH = re.compile(r'%(?:(\d+)\$)?[-#+ 0,(]*\d*(?:\.\d+)?([a-zA-Z%])')

def phs(s):
    return [(n, c) for n, c in PH.findall(s) if c not in '%n']

def args_of(src, i):
    """Split the argument list starting after the '(' at src[i-1]; return (args, end)."""
    depth, cur, out, q = 0, '', [], None
    while i < len(src):
        c = src[i]
        if q:
            cur += c
            if c == '\\': cur += src[i + 1]; i += 1
            elif c == q: q = None
        elif c in '"\'': q = c; cur += c
        elif c in '([{': depth += 1; cur += c
        elif c in ')]}':
            if depth == 0: out.append(cur.strip()); return [a for a in out if a], i
            depth -= 1; cur += c
        elif c == ',' and depth == 0: out.append(cur.strip()); cur = ''
        else: cur += c
        i += 1
    return out, i

INTS = {'int', 'long', 'short', 'byte', 'Integer', 'Long'}
FLOATS = {'float', 'double', 'Float', 'Double'}

def typeof(src, a, pos):
    """A rough type of an argument expression: 'int', 'float', 'str' or None when unknown."""
    a = a.strip()
    if re.match(r'^\((int|long)\)', a) or re.fullmatch(r'\d+', a) or 'Integer.valueOf' in a \
            or re.search(r'\.(size|length|getItemCount|getProgress)\(\)( *[+-] *\d+)?$|\.length$', a): return 'int'
    if re.search(r'\d[fF]\b|\d\.\d', a): return 'float'
    if '"' in a or re.search(r'\.(name|getName\(\)|format\(.*\))$', a): return 'str'
    m = re.fullmatch(r'(?:this\.)?(\w+)(?:\[[^]]*\])?( *[+-] *\d+)?', a.strip('()'))
    if m:  # the nearest declaration before the call, else any in the file
        ds = list(re.finditer(r'\b(int|long|short|byte|float|double|[A-Z][\w.]*)(\[\])?[ \t]+' + m.group(1) + r'\s*[=;,)]', src))
        ds = [d for d in ds if d.start() < pos][-1:] or ds[:1]
        if ds:
            t = ds[0].group(1).split('.')[-1]
            return 'int' if t in INTS else 'float' if t in FLOATS else None if t in ('return', 'new') else 'str'
    return None

def res(expr):
    m = re.fullmatch(r'R\.(string|plurals|array)\.(\w+)', expr.strip())
    if m: return m.group(1), m.group(2)
    m = re.fullmatch(r'(0x[0-9a-fA-F]+|\d{9,})', expr.strip())
    if m:
        t, n = ids.get(int(m.group(1), 0), (None, None))
        return ('array' if t == 'array' else t), n
    return None, None

bad = 0
for f in sorted(glob.glob(root + '/src/main/java/**/*.java', recursive=True)):
    rel = os.path.relpath(f, root + '/src/main/java')
    src = open(f, encoding='utf-8').read()
    tag = ' (excluded)' if rel in excl else ''
    def report(pos, kind, name, fmtargs, idx=''):
        global bad
        line = src.count('\n', 0, pos) + 1
        items = vals.get((kind, name))
        if items is None:
            print(f'?? {rel}:{line}{tag} {kind}/{name} not found'); return
        for v in items:
            p = phs(v)
            mark = '!!' if len(p) != len(fmtargs) else '  '
            if mark == '  ':
                for k, (n, c) in enumerate(p):
                    t = typeof(src, fmtargs[int(n) - 1 if n else k], pos)
                    if (c in 'dxX' and t not in ('int', None)) or (c in 'feEgG' and t not in ('float', None)) \
                            or (c == 's' and t in ('int', 'float')):
                        mark = '~~'
            if mark == '~~' and not tag: bad += 1
            if mark == '!!' and not tag: bad += 1
            if mark != '  ' or '-v' in sys.argv:
                print(f'{mark} {rel}:{line}{tag} {kind}/{name}{idx} {["%"+c for _, c in p]} args={fmtargs} value={v!r}')
    for m in re.finditer(r'\b(getString|getQuantityString|getText)\(', src):
        a, end = args_of(src, m.end())
        if not a: continue
        kind, name = res(a[0])
        if not name: continue
        if m.group(1) == 'getQuantityString':
            report(m.start(), 'plurals', name, a[2:])
        elif len(a) > 1:
            report(m.start(), 'string', name, a[1:])
        else:
            # String.format([Locale,] getString(X), args)
            pre = src[max(0, m.start() - 200):m.start()]
            fm = re.search(r'String\.format\((\s*Locale\.\w+\s*,)?\s*(\w+\.)*(getResources\(\)\.)?$', pre)
            if fm:
                fa, _ = args_of(src, m.start() - len(pre) + fm.start() + len('String.format('))
                fa = fa[1:] if fm.group(1) else fa
                report(m.start(), 'string', name, fa[1:])
    # a format string first stored in a variable: v = getString(X); ... String.format([Locale,] v, args)
    held = {}
    for m in re.finditer(r'\b(\w+)\s*=\s*(?:[\w.()]*\.)?getString\(\s*([\w.]+)\s*\)', src):
        held.setdefault(m.group(1), []).append((m.start(),) + res(m.group(2)))
    for m in re.finditer(r'String\.format\((\s*Locale\.\w+\s*,)?\s*(\w+)\s*,', src):
        for at, kind, name in held.get(m.group(2), []):
            if name and at < m.start():
                fa, _ = args_of(src, m.start() + len('String.format('))
                report(m.start(), 'string', name, fa[2 if m.group(1) else 1:])
    for m in re.finditer(r'String\.format\((\s*Locale\.\w+\s*,)?\s*[\w.()]*getStringArray\((\w+(?:\.\w+\.\w+)?)\)\s*\[', src):
        kind, name = res(m.group(2))
        fa, _ = args_of(src, m.start() + len('String.format('))
        fa = fa[1:] if m.group(1) else fa
        report(m.start(), 'array', name, fa[1:], '[]')
print('mismatches (built code):', bad)
