#!/usr/bin/env bash
# Starts the plug-in com.talnoro.a3 in its host, Eclipse's OSGi runtime (Equinox), with the console
# log on. It builds the bundle if needed, lays out an Equinox configuration with the bundles that
# org.eclipse.core.runtime needs (copied from the local Maven repository by the build) plus this
# bundle, started, and any bundles (jars or folders) given as arguments, installed. The
# configuration is kept between starts, so fragments the Activator installed stay installed.
#   A3_INSTALL_DIR  the install location, where the Activator reads librarysettings.xml (default: .)
#   A3_CONSOLE=1    keep the framework running with the OSGi console until `close`; otherwise it
#                   stops again right after the start, which runs the Activator's stop too.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
build="${BUILD_DIR:-$here/target}"
jar=$(ls "$build"/com.talnoro.a3-*.jar 2>/dev/null | head -1 || true)
if [ -z "$jar" ] || [ ! -d "$build/equinox/console" ]; then
    (cd "$here" && mvn -q -B package -DskipTests -DbuildDir="$build")
    jar=$(ls "$build"/com.talnoro.a3-*.jar | head -1)
fi
conf="$build/equinox/configuration"
mkdir -p "$conf"
hosts=("$build"/equinox/plugins/*.jar)
[ -n "${A3_CONSOLE:-}" ] && hosts+=("$build"/equinox/console/*.jar)
bundles=""
for b in "${hosts[@]}"; do
    case "$(basename "$b")" in org.eclipse.osgi-*) continue;; esac
    bundles="$bundles,reference:file:$b@2:start"
done
bundles="$bundles,reference:file:$jar@4:start"
for extra in "$@"; do
    bundles="$bundles,reference:file:$(cd "$(dirname "$extra")" && pwd)/$(basename "$extra")@4"
done
if [ -n "${A3_CONSOLE:-}" ]; then
    # The main thread waits for an application (none is launched) until `close` stops the
    # framework; then the launcher exits.
    run="eclipse.ignoreApp=false
eclipse.application.launchDefault=false
eclipse.allowAppRelaunch=true"
else
    run="eclipse.ignoreApp=true"
fi
cat > "$conf/config.ini" <<INI
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
osgi.checkConfiguration=true
$run
org.osgi.framework.bootdelegation=*
osgi.parentClassloader=ext
INI
console=()
[ -n "${A3_CONSOLE:-}" ] && console=(-console)
# Equinox's launcher, unlike the framework jar's own main (which always sets osgi.noShutdown),
# stops the framework when the start returns.
exec java -Dghc.install.dir="$(cd "${A3_INSTALL_DIR:-.}" && pwd)" \
    -Dosgi.framework="file:$(ls "$build"/equinox/plugins/org.eclipse.osgi-*.jar)" \
    -jar "$build/equinox/org.eclipse.equinox.launcher.jar" \
    -configuration "$conf" -consoleLog "${console[@]}"
