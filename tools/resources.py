#!/usr/bin/env python3
"""The Android part of the build, run by Maven before compile.

Unpacks every AAR that Maven copied to target/aars: its classes (and libs/*.jar) go to
target/classes (androidx.test to target/test-classes), its res/ to a mended copy that Debian's
aapt v1 can read. Then aapt links the app's res with them against the framework of API 29,
writes R for the app's packages and each AAR's package, the resource apk, and Robolectric's
test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
target = os.path.join(root, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# The packages that the code names R in, beside each AAR's own.
R_PACKAGES = ['com.solvenor.catcamera', 'com.darsh.multipleimageselect', 'resources', 'app.bitmap',
                'app.rating', 'com.xiaopo.flying.sticker']
APP_PACKAGE = 'com.elrelin.mirrorphotoeditor'
NEWER_ATTRS = set()


def framework_names():
    """Public resource names of the framework, as {(type, name)}."""
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x\w+ android:(\w+)/(\S+): flags=0x4', out))


def newer_than_29(folder):
    m = re.search(r'-v(\d+)$', folder)
    return m and int(m.group(1)) > 29


def mend(text, known, values, macros):
    """Drops what aapt v1 can't read from one resource file of an AAR."""
    text = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    if values:
        text = re.sub(r'<macro\b.*?</macro>|<macro\b[^>]*/>', '', text, flags=re.S)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<dimen name="(\w+)">([\d.]+%)</dimen>',
                      r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        # Attributes of the framework that API 29 lacks become the app's own attributes under the
        # same R.styleable name (Foo_android_lStar), which libraries read and find unset.
        def framework_attr(m):
            if ('attr', m.group(1)) in known:
                return '<attr name="android:%s"/>' % m.group(1)
            NEWER_ATTRS.add(m.group(1))
            return '<attr name="android_%s"/>' % m.group(1)
        text = re.sub(r'<attr\b[^>]*name="android:(\w+)"[^>]*/>', framework_attr, text)
        text = re.sub(r'<item name="android:(\w+)"[^>]*>.*?</item>',
                      lambda m: m.group(0) if ('attr', m.group(1)) in known else '', text, flags=re.S)

        def dedupe(m):
            seen, parts = set(), []
            for attr in re.finditer(r'<attr\b[^>]*/>|<attr\b[^>]*>.*?</attr>', m.group(2), flags=re.S):
                name = re.search(r'name="([^"]+)"', attr.group(0)).group(1)
                if name not in seen:
                    seen.add(name)
                    parts.append(attr.group(0))
            return m.group(1) + '\n'.join(parts) + m.group(3)
        text = re.sub(r'(<declare-styleable[^>]*[^/]>)(.*?)(</declare-styleable>)', dedupe, text, flags=re.S)
    else:
        text = re.sub(r'\s+android:(\w+)="[^"]*"',
                      lambda m: m.group(0) if ('attr', m.group(1)) in known else '', text)
        # aapt v1 wants an id's first use in a file to create it.
        text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
    # References to framework resources that API 29 lacks.
    text = re.sub(r'<item name="[^"]+"[^>]*>\s*[@?]android:(?:attr/)?(\w+)/?(\w*)\s*</item>',
                  lambda m: m.group(0) if not m.group(2) or (m.group(1), m.group(2)) in known else '',
                  text)
    return text


def shed_defined(text, earlier, mine):
    """Keeps the first AAR's definition of an attr that several AARs define (aapt v1 refuses an
    enum attr defined twice, as the old support library and AndroidX do): a later definition in a
    declare-styleable becomes a plain reference, a later top-level one goes. The names this text
    defines are added to mine."""
    def attr(m, inside):
        tag = m.group(0)
        head = re.match(r'<attr\b[^>]*>', tag).group(0)
        name = re.search(r'name="([^"]+)"', head).group(1)
        if name.startswith('android:') or ('format=' not in head and '</attr>' not in tag):
            return tag
        if name in earlier:
            return '<attr name="%s"/>' % name if inside else ''
        mine.add(name)
        return tag
    pattern = r'<attr\b[^>]*/>|<attr\b[^>]*[^/]>.*?</attr>'
    parts = re.split(r'(<declare-styleable[^>]*[^/]>.*?</declare-styleable>)', text, flags=re.S)
    return ''.join(re.sub(pattern, lambda m: attr(m, i % 2 == 1), part, flags=re.S)
                   for i, part in enumerate(parts))


def unpack_aars(known):
    defined, taken = set(), set()
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        classes = os.path.join(target, 'test-classes' if name.startswith('androidx.test') else 'classes')
        out = os.path.join(target, 'aar', name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    # A class that two AARs hold (the old support library repeats a few of AndroidX
                    # core's) is taken from the first.
                    names = [n for n in z.namelist() if not n.startswith('META-INF/') and n not in taken]
                    z.extractall(classes, names)
                    taken.update(names)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        mended = os.path.join(target, 'aar-res', name)
        macros = {}
        for f in glob.glob(os.path.join(res, 'values', '*.xml')):
            macros.update(re.findall(r'<macro name="(\w+)">([^<]*)</macro>', open(f, encoding='utf-8').read()))
        for folder in os.listdir(res):
            if newer_than_29(folder):
                continue
            for f in os.listdir(os.path.join(res, folder)):
                src, dst = os.path.join(res, folder, f), os.path.join(mended, folder, f)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if f.endswith('.xml'):
                    text = open(src, encoding='utf-8').read()
                    open(dst, 'w', encoding='utf-8').write(mend(text, known, folder.startswith('values'), macros))
                else:
                    shutil.copy(src, dst)
        mine = set()
        for f in glob.glob(os.path.join(mended, 'values*', '*.xml')):
            text = open(f, encoding='utf-8').read()
            open(f, 'w', encoding='utf-8').write(shed_defined(text, defined, mine))
        defined |= mine
        res_dirs.append(mended)
    compat = os.path.join(target, 'aar-res', 'newer-attrs')
    os.makedirs(os.path.join(compat, 'values'))
    with open(os.path.join(compat, 'values', 'attrs.xml'), 'w') as f:
        f.write('<resources>\n%s</resources>\n' % ''.join(
            '    <attr name="android_%s" format="reference|color|float|dimension|integer|boolean|string"/>\n' % a
            for a in sorted(NEWER_ATTRS)))
    return res_dirs + [compat], packages


def main():
    known = framework_names()
    for d in ('aar', 'aar-res'):
        shutil.rmtree(os.path.join(target, d), ignore_errors=True)
    res_dirs, packages = unpack_aars(known)
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
    assets = os.path.join(root, 'src', 'main', 'assets')
    apk = os.path.join(target, 'resources.ap_')
    extra = sorted(set(R_PACKAGES + packages) - {APP_PACKAGE})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk, '-S', os.path.join(root, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n'
                'android_custom_package=%s\n' % (apk, manifest, assets, APP_PACKAGE))


main()
