#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml), with the build directory as its argument.

1. Unpacks each AAR that Maven copied to target/aar: classes.jar (a system-scoped dependency in pom.xml; jetified
   where a library still names android.support classes), res/, R.txt and AndroidManifest.xml.
2. Joins the sources listed in build/joined.txt into target/joined (links), the set that is compiled.
3. Links all resources with Debian's aapt into one table (the app's res first, then each library's), pinning
   the ids given in src/main/java/**/R$*.java through a generated public.xml, and writes R.java for every
   R package the code reads: the app's packages get every symbol, each library its own R.txt symbols.
4. Generates a view binding class for each layout that the joined code imports a *Binding for.
5. Writes Robolectric's test_config.properties (packaged resources, merged manifest, assets).
"""
import os, re, shutil, struct, subprocess, sys, zipfile
from xml.etree import ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
JOINED = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(ROOT, 'build', 'joined.txt')
AAR = os.path.join(TARGET, 'aar')
GEN = os.path.join(TARGET, 'generated-sources')
ROBO = os.path.join(TARGET, 'robolectric')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGES = ['lover.heart.date.sweet.sweetdate', 'com.example.config', 'com.example.other',
                'com.example.match', 'com.brasabex.video.live']
MAIN = os.path.join(ROOT, 'src', 'main')
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path) and open(path, encoding='utf-8').read() == text:
        return
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


# 1. AARs ----------------------------------------------------------------------------------------
def unpack_aars():
    libs = []
    for name in sorted(os.listdir(AAR)):
        if not name.endswith('.aar'):
            continue
        key, src = name[:-4], os.path.join(AAR, name)
        out = os.path.join(AAR, key)
        stamp = os.path.join(out, '.stamp')
        if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(src)):
            with zipfile.ZipFile(src) as z:
                for n in z.namelist():
                    if n == 'classes.jar' or n == 'R.txt' or n == 'AndroidManifest.xml' or n.startswith('res/'):
                        z.extract(n, out)
            jar = os.path.join(out, 'classes.jar')
            if not os.path.exists(jar):
                zipfile.ZipFile(jar, 'w').close()
            elif not key.startswith('androidx'):
                jetify(jar)
            open(stamp, 'w').close()
        libs.append(out)
    return libs


# Jetifier: a few non-AndroidX libraries (SmartRefresh, RxBus, ARouter) still name android.support classes.
# Their class files are rewritten to the AndroidX names, as the Android build's jetifier does.
JETIFIER = [('android/support/annotation/', 'androidx/annotation/'),
            ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
            ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
            ('android/support/v4/app/ActivityCompat', 'androidx/core/app/ActivityCompat'),
            ('android/support/v4/app/ActivityOptionsCompat', 'androidx/core/app/ActivityOptionsCompat'),
            ('android/support/v4/app/Fragment', 'androidx/fragment/app/Fragment'),
            ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
            ('android/support/v4/view/animation/', 'androidx/interpolator/view/animation/'),
            ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
            ('android/support/v4/view/', 'androidx/core/view/'),
            ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
            ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView')]


def jetify_class(data):
    """Rewrites the UTF-8 entries of a class file's constant pool; the indexes, and so the rest, stay as they are."""
    count = struct.unpack('>H', data[8:10])[0]
    out, i, index = [data[:10]], 10, 1
    sizes = {7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 15: 4, 3: 5, 4: 5, 9: 5, 10: 5, 11: 5, 12: 5, 17: 5, 18: 5, 5: 9, 6: 9}
    while index < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack('>H', data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in JETIFIER:
                text = text.replace(old.encode(), new.encode())
            out.append(b'\x01' + struct.pack('>H', len(text)) + text)
            i += 3 + length
        else:
            out.append(data[i:i + sizes[tag]])
            i += sizes[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[i:])
    return b''.join(out)


def jetify(jar):
    with zipfile.ZipFile(jar) as z:
        entries = [(info, z.read(info)) for info in z.infolist()]
    if not any(b'android/support/' in data for info, data in entries if info.filename.endswith('.class')):
        return
    with zipfile.ZipFile(jar, 'w', zipfile.ZIP_DEFLATED) as z:
        for info, data in entries:
            z.writestr(info, jetify_class(data) if info.filename.endswith('.class') else data)


# 2. Joined sources ------------------------------------------------------------------------------
def join_sources():
    out = os.path.join(TARGET, 'joined')
    include, exclude = [], []
    for line in open(JOINED, encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line:
            (exclude if line.startswith('!') else include).append(line.lstrip('!').rstrip('/'))
    java_root = os.path.join(MAIN, 'java')
    wanted = set()
    for entry in include:
        path = os.path.join(ROOT, entry)
        files = [path] if os.path.isfile(path) else [os.path.join(d, f) for d, _, fs in os.walk(path) for f in fs]
        for f in files:
            rel = os.path.relpath(f, ROOT)
            if not f.endswith(('.kt', '.java')) or re.search(r'/R\$\w+\.java$', f):
                continue
            if any(rel == e or rel.startswith(e + '/') for e in exclude):
                continue
            wanted.add(os.path.relpath(f, java_root))
    for d, _, fs in os.walk(out, topdown=False):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), out)
            if rel not in wanted:
                os.remove(os.path.join(d, f))
        if d != out and not os.listdir(d):
            os.rmdir(d)
    for rel in wanted:
        link = os.path.join(out, rel)
        if not os.path.islink(link):
            os.makedirs(os.path.dirname(link), exist_ok=True)
            os.symlink(os.path.join(java_root, rel), link)
    return len(wanted)


# 3. Resources -----------------------------------------------------------------------------------
def framework_attrs():
    cache = os.path.join(TARGET, 'framework-attrs.txt')
    if not os.path.exists(cache):
        dump = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        names = sorted(set(re.findall(r'android:attr/(\w+)', dump)))
        write(cache, '\n'.join(names))
    return set(open(cache).read().split())


def too_new(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m is not None and int(m.group(1)) > 29


def library_res(lib, attrs):
    """A copy of a library's res/ that the API-29 framework can link: folders for newer SDKs are left out,
    and references to framework attributes that API 29 lacks are dropped."""
    src = os.path.join(lib, 'res')
    out = os.path.join(TARGET, 'lib-res', os.path.basename(lib))
    if not os.path.isdir(src):
        return None
    if os.path.exists(out + '.stamp'):
        return out
    unknown = lambda name: name not in attrs
    macros = {}
    for folder in os.listdir(src):
        for f in os.listdir(os.path.join(src, folder)):
            if folder.startswith('values') and f.endswith('.xml'):
                text = open(os.path.join(src, folder, f), encoding='utf-8').read()
                macros.update(re.findall(r'<macro name="(\w+)">([^<]*)</macro>', text))
    for folder in os.listdir(src):
        if too_new(folder):
            continue
        for f in os.listdir(os.path.join(src, folder)):
            data = open(os.path.join(src, folder, f), 'rb').read()
            if f.endswith('.xml'):
                text = data.decode('utf-8')
                text = re.sub(r'<attr format="[^"]*" name="android:(\w+)"', r'<attr name="android:\1"', text)
                text = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
                text = re.sub(r'<item name="android:(\w+)"[^>]*>[^<]*</item>',
                              lambda m: '' if unknown(m.group(1)) else m.group(0), text)
                text = re.sub(r'\s(?:android):(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
                text = re.sub(r'"\?android:attr/(\w+)"', lambda m: '"?attr/colorPrimary"' if unknown(m.group(1)) else m.group(0), text)
                # aapt2-only forms: <id name=""/>, <macro>, and an attribute listed twice in one styleable.
                text = re.sub(r'<id name="(\w+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
                text = re.sub(r'<macro name="\w+">[^<]*</macro>', '', text)
                text = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), text)
                text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe_attrs, text, flags=re.S)
                data = text.encode('utf-8')
            os.makedirs(os.path.join(out, folder), exist_ok=True)
            open(os.path.join(out, folder, f), 'wb').write(data)
    # aapt1 needs an id declared before a layout refers to it further down.
    refs, declared = set(), set()
    for d, _, fs in os.walk(out):
        for f in fs:
            text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
            refs.update(re.findall(r'"@\+?id/(\w+)"', text))
            declared.update(a or b for a, b in re.findall(
                r'<item [^>]*type="id"[^>]*name="(\w+)"|<item [^>]*name="(\w+)"[^>]*type="id"', text))
    if refs - declared:
        write(os.path.join(out, 'values', 'ids_declared.xml'), '<resources>\n' + ''.join(
            f'    <item type="id" name="{i}"/>\n' for i in sorted(refs - declared)) + '</resources>\n')
    os.makedirs(out, exist_ok=True)
    open(out + '.stamp', 'w').close()
    return out


def dedupe_attrs(match):
    seen = set()

    def once(m):
        if m.group(1) in seen:
            return ''
        seen.add(m.group(1))
        return m.group(0)
    return re.sub(r'<attr name="([\w:]+)"\s*/>', once, match.group(0))


def given_ids():
    """(type, R$ name) -> id from the given src/main/java/**/R$<type>.java files."""
    ids = {}
    for d, _, fs in os.walk(os.path.join(MAIN, 'java')):
        for f in fs:
            m = re.match(r'R\$(\w+)\.java$', f)
            if m:
                for name, value in re.findall(r'public static int (\w+) = (\d+);', open(os.path.join(d, f)).read()):
                    ids[(m.group(1), name)] = int(value)
    return ids


def defined_resources(res_dirs):
    """type -> names defined in the given res folders (file resources and values)."""
    found = {}
    for res in res_dirs:
        for folder in os.listdir(res):
            kind = folder.split('-')[0]
            path = os.path.join(res, folder)
            if not os.path.isdir(path):
                continue
            for f in os.listdir(path):
                if kind != 'values':
                    found.setdefault(kind, set()).add(f.split('.')[0])
                    if f.endswith('.xml') and kind in ('layout', 'menu', 'navigation'):
                        text = open(os.path.join(path, f), encoding='utf-8', errors='replace').read()
                        found.setdefault('id', set()).update(re.findall(r'"@\+id/(\w+)"', text))
                    continue
                try:
                    tree = ET.parse(os.path.join(path, f))
                except ET.ParseError:
                    continue
                for el in tree.getroot():
                    kind2 = el.get('type') if el.tag == 'item' else el.tag
                    kind2 = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(kind2, kind2)
                    if el.get('name'):
                        found.setdefault(kind2, set()).add(el.get('name'))
    return found


def public_xml(res_dirs):
    found = defined_resources(res_dirs)
    lines, used, ids = [], set(), []
    for (kind, name), value in sorted(given_ids().items(), key=lambda x: x[1]):
        names = found.get(kind, set())
        real = {n.replace('.', '_'): n for n in names}.get(name)
        if real is None or value in used:
            continue
        used.add(value)
        if kind == 'id':
            ids.append(f'    <item type="id" name="{real}"/>')
        lines.append(f'    <public type="{kind}" name="{real}" id="0x{value:08x}"/>')
    return '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + '\n'.join(ids + lines) + '\n</resources>\n'


def merged_manifest(libs):
    """The app's manifest, plus the libraries' own providers (which start their SDKs before the Application) and
    androidx.startup's provider with the initializers the libraries declare."""
    text = open(os.path.join(MAIN, 'AndroidManifest.xml'), encoding='utf-8').read()
    metas = []
    providers = []
    for lib in libs:
        path = os.path.join(lib, 'AndroidManifest.xml')
        if os.path.exists(path):
            lib_text = open(path, encoding='utf-8').read()
            m = re.search(r'<provider[^>]*androidx\.startup\.InitializationProvider.*?</provider>', lib_text, re.S)
            if m:
                metas += re.findall(r'<meta-data[^>]*/>', m.group(0))
            providers += [p for p in re.findall(r'<provider[^>]*/>', lib_text) if 'tools:' not in p and p not in providers]
    if providers:
        text = text.replace('</application>', '    ' + '\n        '.join(providers) + '\n    </application>', 1)
    if metas and 'androidx.startup.InitializationProvider' not in text:
        provider = ('\n        <provider android:name="androidx.startup.InitializationProvider"\n'
                    '            android:authorities="${applicationId}.androidx-startup" android:exported="false">\n            '
                    + '\n            '.join(sorted(set(metas))) + '\n        </provider>\n    ')
        text = text.replace('</application>', provider + '</application>', 1)
    package = re.search(r'package="([\w.]+)"', text).group(1)
    return text.replace('${applicationId}', package)


def manifest_package(lib):
    path = os.path.join(lib, 'AndroidManifest.xml')
    if os.path.exists(path):
        m = re.search(r'package="([\w.]+)"', open(path, encoding='utf-8').read())
        return m.group(1) if m else None


def read_symbols(path):
    """R.txt lines -> {(type, name): line}, keeping order."""
    out = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out


def r_java(package, symbols):
    types = {}
    for (kind, name), (jtype, value) in symbols.items():
        types.setdefault(kind, []).append((jtype, name, value))
    out = [f'package {package};\n', '/** Generated by build/prepare.py from the linked resource table. */',
           'public final class R {']
    for kind in sorted(types):
        out.append(f'    public static final class {kind} {{')
        for jtype, name, value in types[kind]:
            out.append(f'        public static final {jtype} {name} = {value};')
        out.append('    }')
    out.append('}\n')
    return '\n'.join(out)


def styleable_fields(symbols):
    """{styleable: its index fields}, as R.txt lists them: each array, then its fields."""
    groups, current = {}, None
    for (kind, name), (jtype, value) in symbols.items():
        if kind == 'styleable':
            if jtype == 'int[]':
                current = groups.setdefault(name, [])
            elif current is not None:
                current.append(name)
    return groups


def restore_framework_attrs(symbols, mine):
    """Puts back into each styleable the framework attributes (newer than API 29) that the link dropped and a
    library's R.txt names, so its code finds every index field; ids stay in ascending order, as Android needs."""
    ids = lambda value: [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', value)]
    linked = styleable_fields(symbols)
    for styleable, names in styleable_fields(mine).items():
        dropped = [n for n in names if ('styleable', n) not in symbols and '_android_' in n]
        if styleable not in linked or not dropped:
            continue
        old = ids(symbols[('styleable', styleable)][1])
        fields = {n: old[int(symbols[('styleable', n)][1])] for n in linked[styleable]}
        theirs = ids(mine[('styleable', styleable)][1])
        fields.update({n: theirs[int(mine[('styleable', n)][1])] for n in dropped})
        new = sorted(set(fields.values()) | set(old))
        symbols[('styleable', styleable)] = ('int[]', '{ ' + ', '.join(f'0x{i:08x}' for i in new) + ' }')
        for n, attr in fields.items():
            symbols[('styleable', n)] = ('int', str(new.index(attr)))


def link_resources(libs):
    attrs = framework_attrs()
    app_res = os.path.join(MAIN, 'res')
    lib_dirs = [d for d in (library_res(lib, attrs) for lib in libs) if d]
    public_dir = os.path.join(TARGET, 'public-res')
    write(os.path.join(public_dir, 'values', 'public.xml'), public_xml([app_res] + lib_dirs))
    manifest = os.path.join(ROBO, 'AndroidManifest.xml')
    write(manifest, merged_manifest(libs))
    symbols_dir = os.path.join(TARGET, 'r-symbols')
    os.makedirs(symbols_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', FRAMEWORK, '-F', os.path.join(ROBO, 'resources.ap_'), '--output-text-symbols', symbols_dir, '-m', '-J', symbols_dir,
           '--min-sdk-version', '21', '--target-sdk-version', '34', '-S', public_dir, '-S', app_res]
    for d in lib_dirs:
        cmd += ['-S', d]
    assets = os.path.join(MAIN, 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr[-20000:])
        sys.exit('aapt failed')
    symbols = read_symbols(os.path.join(symbols_dir, 'R.txt'))
    for lib in libs:
        if os.path.exists(os.path.join(lib, 'R.txt')):
            restore_framework_attrs(symbols, read_symbols(os.path.join(lib, 'R.txt')))
    r_dir = os.path.join(GEN, 'r')
    packages = {p: symbols for p in APP_PACKAGES}
    for lib in libs:
        package, rtxt = manifest_package(lib), os.path.join(lib, 'R.txt')
        if package and package not in APP_PACKAGES and os.path.exists(rtxt):
            mine = read_symbols(rtxt)
            packages.setdefault(package, {}).update({k: v for k, v in symbols.items() if k in mine})
    for package, syms in packages.items():
        write(os.path.join(r_dir, *package.split('.'), 'R.java'), r_java(package, syms))
    return manifest


# 4. View bindings -------------------------------------------------------------------------------
def camel(name, upper):
    parts = [p for p in name.split('_') if p]
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def view_class(tag, el):
    if tag == 'view':
        tag = el.get('class')
    if '.' in tag:
        return tag
    if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup'):
        return 'android.view.' + tag
    if tag == 'WebView':
        return 'android.webkit.WebView'
    return 'android.widget.' + tag


def binding_java(package, layout, root, fields):
    cls = camel(layout, True) + 'Binding'
    root_type = view_class(root.tag, root)
    decl = '\n'.join(f'    public final {t} {n};' for n, t, _, _ in fields)
    params = ''.join(f', {t} {n}' for n, t, _, _ in fields)
    assigns = '\n'.join(f'        this.{n} = {n};' for n, t, _, _ in fields)
    finds, args = [], []
    for name, jtype, rid, kind in fields:
        if kind == 'root':
            args.append(f'({root_type}) rootView')
            continue
        finds.append(f'            id = R.id.{rid};')
        if kind == 'include':
            finds.append(f'            View {name}View = ViewBindings.findChildViewById(rootView, id);')
            finds.append(f'            if ({name}View == null) break missingId;')
            finds.append(f'            {jtype} {name} = {jtype}.bind({name}View);')
        else:
            finds.append(f'            {jtype} {name} = ViewBindings.findChildViewById(rootView, id);')
            finds.append(f'            if ({name} == null) break missingId;')
        args.append(name)
    call = ', '.join([f'({root_type}) rootView'] + args)
    if finds:
        bind_body = ('        int id;\n        missingId: {\n' + '\n'.join(finds) + f'\n            return new {cls}({call});\n'
                     '        }\n        String missingId = rootView.getResources().getResourceName(id);\n'
                     '        throw new NullPointerException("Missing required view with ID: ".concat(missingId));')
    else:
        bind_body = f'        return new {cls}({call});'
    return f'''// Generated by build/prepare.py from res/layout/{layout}.xml, as Android's view binding does.
package {package}.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import {package}.R;

public final class {cls} implements ViewBinding {{
    private final {root_type} rootView;
{decl}

    private {cls}({root_type} rootView{params}) {{
        this.rootView = rootView;
{assigns}
    }}

    @Override
    public {root_type} getRoot() {{
        return rootView;
    }}

    public static {cls} inflate(LayoutInflater inflater) {{
        return inflate(inflater, null, false);
    }}

    public static {cls} inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {{
        View root = inflater.inflate(R.layout.{layout}, parent, false);
        if (attachToParent) {{
            parent.addView(root);
        }}
        return bind(root);
    }}

    public static {cls} bind(View rootView) {{
{bind_body}
    }}
}}
'''


def layout_fields(path, layouts):
    root = ET.parse(path).getroot()
    fields, seen, includes = [], set(), []
    for el in root.iter():
        rid = el.get(ANDROID_NS + 'id', '')
        m = re.match(r'@\+?id/(\w+)$', rid)
        if not m or el.tag in ('fragment', 'merge', 'requestFocus'):
            continue
        name = camel(m.group(1), False)
        if name in seen:
            continue
        seen.add(name)
        if el.tag == 'include':
            inc = el.get('layout', '').split('/')[-1]
            if inc in layouts:
                fields.append((name, camel(inc, True) + 'Binding', m.group(1), 'include'))
                includes.append(inc)
            else:
                fields.append((name, 'android.view.View', m.group(1), 'view'))
        else:
            fields.append((name, view_class(el.tag, el), m.group(1), 'root' if el is root else 'view'))
    return root, fields, includes


def generate_bindings():
    layout_dir = os.path.join(MAIN, 'res', 'layout')
    layouts = {f[:-4]: os.path.join(layout_dir, f) for f in os.listdir(layout_dir) if f.endswith('.xml')} \
        if os.path.isdir(layout_dir) else {}
    by_binding = {camel(n, True) + 'Binding': n for n in layouts}
    wanted = set()
    for base in (os.path.join(TARGET, 'joined'), os.path.join(ROOT, 'stubs')):
        for d, _, fs in os.walk(base):
            for f in fs:
                if f.endswith(('.kt', '.java')):
                    text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                    for package, cls in re.findall(r'([a-z][\w.]*)\.databinding\.([A-Z]\w*Binding)\b', text):
                        if cls in by_binding:
                            wanted.add((package, by_binding[cls]))
                    own = re.match(r'package ([\w.]+)\.databinding;', text)
                    if own:  # a binding in the tree names its nested bindings by their simple names
                        for cls in re.findall(r'\b([A-Z]\w*Binding)\b', text):
                            if cls in by_binding and cls != f[:-5]:
                                wanted.add((own.group(1), by_binding[cls]))
    out_dir = os.path.join(GEN, 'bindings')
    done, written = set(), set()
    while wanted:
        package, layout = wanted.pop()
        if (package, layout) in done:
            continue
        done.add((package, layout))
        cls = camel(layout, True) + 'Binding'
        if os.path.exists(os.path.join(MAIN, 'java', *package.split('.'), 'databinding', cls + '.java')):
            continue
        root, fields, includes = layout_fields(layouts[layout], layouts)
        wanted.update((package, inc) for inc in includes)
        path = os.path.join(out_dir, *package.split('.'), 'databinding', cls + '.java')
        write(path, binding_java(package, layout, root, fields))
        written.add(path)
    for d, _, fs in os.walk(out_dir):
        for f in fs:
            if os.path.join(d, f) not in written:
                os.remove(os.path.join(d, f))
    return len(written)


# 5. Robolectric ---------------------------------------------------------------------------------
def robolectric_config(manifest):
    props = {'android_resource_apk': os.path.join(ROBO, 'resources.ap_'), 'android_merged_manifest': manifest,
             'android_merged_assets': os.path.join(MAIN, 'assets'), 'android_custom_package': APP_PACKAGES[0]}
    write(os.path.join(ROBO, 'com', 'android', 'tools', 'test_config.properties'),
          ''.join(f'{k}={v}\n' for k, v in props.items()))


if __name__ == '__main__':
    # Classes left from an earlier, larger joined set would stand in for sources that are no longer joined.
    shutil.rmtree(os.path.join(TARGET, 'app', 'classes'), ignore_errors=True)
    libs = unpack_aars()
    print(f'prepare: {len(libs)} AARs, {join_sources()} joined sources')
    manifest = link_resources(libs)
    print(f'prepare: {generate_bindings()} view bindings')
    robolectric_config(manifest)
