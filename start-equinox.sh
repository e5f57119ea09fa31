#!/usr/bin/env bash
# Starts the plug-in com.talnoro.a3 in its host, Eclipse's OSGi runtime (Equinox), with the console
# log on. It builds the bundle if needed, lays out an Equinox configuration with the bundles that
# org.eclipse.core.runtime needs (copied from the local Maven repository by the build) plus this
# bundle, started, and any bundles (jars or folders) given as arguments, installed.
#   A3_INSTALL_DIR  the install location, where the Activator reads librarysettings.xml (default: .)
#   A3_CONSOLE=1    keep the framework running with the OSGi console; otherwise it stops again
#                   right after the start, which runs the Activator's stop too.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
build="${BUILD_DIR:-$here/target}"
jar=$(ls "$build"/com.talnoro.a3-*.jar 2>/dev/null | head -1 || true)
if [ -z "$jar" ] || [ ! -d "$build/equinox/plugins" ]; then
    (cd "$here" && mvn -q -B package -DskipTests -DbuildDir="$build")
    jar=$(ls "$build"/com.talnoro.a3-*.jar | head -1)
fi
conf="$build/equinox/configuration"
rm -rf "$conf" && mkdir -p "$conf"
bundles=""
for b in "$build"/equinox/plugins/*.jar; do
    case "$(basename "$b")" in org.eclipse.osgi-*) continue;; esac
    bundles="$bundles,reference:file:$b@2:start"
done
bundles="$bundles,reference:file:$jar@4:start"
for extra in "$@"; do
    bundles="$bundles,reference:file:$(cd "$(dirname "$extra")" && pwd)/$(basename "$extra")@4"
done
cat > "$conf/config.ini" <<INI
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.ignoreApp=true
osgi.noShutdown=${A3_CONSOLE:+true}
org.osgi.framework.bootdelegation=*
osgi.parentClassloader=ext
INI
console=()
[ -n "${A3_CONSOLE:-}" ] && console=(-console)
exec java -Dghc.install.dir="$(cd "${A3_INSTALL_DIR:-.}" && pwd)" \
    -jar "$(ls "$build"/equinox/plugins/org.eclipse.osgi-*.jar)" \
    -configuration "$conf" -consoleLog "${console[@]}"
