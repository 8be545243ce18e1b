#!/usr/bin/env python3
"""Puts the Android libraries on Maven's class path, before `mvn test` (see pom.xml).

Maven cannot use AARs, and androidx POMs pin each other to versions that nearest-wins mixes up, so
this resolves the pom's "android" profile the way Gradle would (highest version per artifact, one
version per androidx group), unpacks the AARs, makes R for the app and every library package with
Debian's aapt, and merges each scope's classes into target/libs-compile.jar and target/libs-test.jar.
"""
import re
import shutil
import subprocess
import zipfile
from pathlib import Path

ROOT = Path(__file__).resolve().parent.parent
TARGET = ROOT / 'target'
PLUGIN = 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
NODE = re.compile(r'([\w.-]+):([\w.-]+):(\w+):(?:[\w.-]+:)?([\w.-]+):(compile|runtime|test|provided|system)')


def mvn(*args, pom=ROOT / 'pom.xml'):
    subprocess.run(['mvn', '-B', '-q', '-f', str(pom), *args], check=True)


def tree(name, *args):
    out = TARGET / f'tree-{name}.txt'
    mvn(f'{PLUGIN}:tree', '-Dverbose', f'-DoutputFile={out}', *args)
    return NODE.findall(out.read_text())


def version_key(version):
    parts = [(2, int(p)) if p.isdigit() else (0, p) for p in re.split(r'[.-]', version)]
    return parts + [(1,)]  # a release sorts after its own alpha, beta and rc


def shared_version_group(group, artifact):
    if group.startswith('androidx.') and group != 'androidx.annotation' and not group.startswith('androidx.test'):
        return group
    if group == 'org.jetbrains.kotlinx' and artifact.startswith('kotlinx-coroutines'):
        return 'coroutines'
    return None


def flatten():
    """group:artifact -> (version, scope) for every library the plain pom does not already bring."""
    plain = {(g, a) for g, a, t, v, s in tree('plain') if t == 'jar'}
    best, scope, group_best = {}, {}, {}
    for g, a, t, v, s in tree('android', '-Pandroid'):
        if (g, a) in plain or g == 'org.jetbrains.kotlin' or s == 'provided':
            continue
        if (g, a) not in best or version_key(v) > version_key(best[g, a]):
            best[g, a] = v
        scope[g, a] = 'compile' if s in ('compile', 'runtime') or scope.get((g, a)) == 'compile' else 'test'
        shared = shared_version_group(g, a)
        if shared and (shared not in group_best or version_key(v) > version_key(group_best[shared])):
            group_best[shared] = v
    for (g, a) in best:
        shared = shared_version_group(g, a)
        if shared:
            best[g, a] = group_best[shared]
    return {ga: (v, scope[ga]) for ga, v in best.items()}


def flat_pom(libraries, types):
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        f'<type>{types.get((g, a), "pom")}</type><scope>{s}</scope>'
        f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
        for (g, a), (v, s) in sorted(libraries.items()))
    pom = TARGET / 'flat' / 'pom.xml'
    pom.parent.mkdir(parents=True, exist_ok=True)
    pom.write_text('<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>flat</artifactId>'
                   f'<version>1</version><dependencies>{deps}</dependencies></project>')
    return pom


def packaging(repository, g, a, v):
    text = (repository / g.replace('.', '/') / a / v / f'{a}-{v}.pom').read_text()
    return 'aar' if '<packaging>aar</packaging>' in text else 'jar'


def unpack_aar(aar, into):
    """The AAR's jars, its res/ folder if any, and its package."""
    shutil.unpack_archive(aar, into, 'zip')
    jars = [into / 'classes.jar'] + sorted((into / 'libs').glob('*.jar'))
    package = re.search(r'package="([^"]+)"', (into / 'AndroidManifest.xml').read_text()).group(1)
    # Android 10's aapt rejects <id name=…/> in values and does not know android:lStar.
    for values in into.glob('res/values*/*.xml'):
        text = values.read_text()
        text = re.sub(r'<id\b', '<item type="id"', text).replace('</id>', '</item>')
        values.write_text('\n'.join(line for line in text.split('\n') if 'android:lStar' not in line))
    return [j for j in jars if j.exists()], into / 'res', package


def merge(jars, out):
    seen, services = set(), {}
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as merged:
        for jar in jars:
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('/') or entry.endswith('module-info.class') or entry.startswith('META-INF/versions/') \
                            or re.match(r'META-INF/[^/]+\.(SF|RSA|DSA|EC)$', entry):
                        continue
                    if entry.startswith('META-INF/services/'):
                        services.setdefault(entry, []).append(z.read(entry).decode().strip())
                        continue
                    name = entry
                    if entry.endswith('.kotlin_module') and entry in seen:
                        name = f'META-INF/{jar.parent.name}-{jar.stem}.kotlin_module'
                    if name not in seen:
                        seen.add(name)
                        merged.writestr(name, z.read(entry))
        for entry, parts in services.items():
            merged.writestr(entry, '\n'.join(parts) + '\n')


def main():
    # Instead of `mvn clean`, which the libs profile's jars must outlive: no stale class survives.
    shutil.rmtree(TARGET, ignore_errors=True)
    TARGET.mkdir()
    libraries = flatten()
    repository = Path.home() / '.m2' / 'repository'
    mvn(f'{PLUGIN}:resolve', pom=flat_pom(libraries, {}))  # fetches the POMs, which give each packaging
    types = {(g, a): packaging(repository, g, a, v) for (g, a), (v, s) in libraries.items()}
    mvn(f'{PLUGIN}:copy-dependencies', '-Dmdep.useSubDirectoryPerScope=true',
        f'-DoutputDirectory={TARGET / "deps"}', pom=flat_pom(libraries, types))

    jars, resources, packages = {'compile': [], 'test': []}, [], []
    for scope in jars:
        for archive in sorted((TARGET / 'deps' / scope).glob('*')):
            if archive.suffix == '.aar':
                found, res, package = unpack_aar(archive, TARGET / 'aar' / archive.stem)
                jars[scope] += found
                packages.append(package)
                if res.is_dir():
                    resources += ['-S', str(res)]
            else:
                jars[scope].append(archive)

    r_java, r_classes = TARGET / 'r' / 'java', TARGET / 'r' / 'classes'
    r_java.mkdir(parents=True)
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', str(ROOT / 'src/main/AndroidManifest.xml'),
                    '-I', FRAMEWORK, '-S', str(ROOT / 'src/main/res'), *resources,
                    '--extra-packages', ':'.join(sorted(set(packages))), '-J', str(r_java),
                    '-F', str(TARGET / 'app.ap_')], check=True)
    subprocess.run(['javac', '-nowarn', '-d', str(r_classes), *map(str, r_java.rglob('R.java'))], check=True)
    shutil.make_archive(str(TARGET / 'r' / 'r'), 'zip', r_classes)
    merge([TARGET / 'r' / 'r.zip'] + jars['compile'], TARGET / 'libs-compile.jar')
    merge(jars['test'], TARGET / 'libs-test.jar')


if __name__ == '__main__':
    main()
