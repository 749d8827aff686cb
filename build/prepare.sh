#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies that Maven can't, builds the JNI stand-in, and runs aapt
# once for every R class and target/resources.ap_. Run by exec-maven-plugin in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath --relative-to=. "${1:-target}")
mkdir -p $T/classes $T/test-classes $T/libs/x $T/libs/src $T/generated-sources/r $T/native

res_args=()
packages=()
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

for aar in $(find $T/libs/aar -name '*.aar' | sort); do
	name=$(basename "$aar" .aar)
	dir=$T/libs/x/$(echo "$aar" | md5sum | cut -c1-8)-$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		(cd "$dir" && jar xf "$OLDPWD/$aar")
		out=$T/classes
		case "$aar" in */androidx/test/*) out=$T/test-classes ;; esac
		[ -f "$dir/classes.jar" ] && (cd $out && jar xf "$OLDPWD/$dir/classes.jar" && rm -rf META-INF)
	fi
	case "$aar" in */androidx/test/*) continue ;; esac
	[ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
	[ -s "$dir/R.txt" ] && packages+=("$(manifest_package "$dir/AndroidManifest.xml")")
done

for apklib in $(find $T/libs/apklib -name '*.apklib' | sort); do
	case "$apklib" in *pulltorefresh*) name=pulltorefresh ;; *) name=viewpagerindicator ;; esac
	dir=$T/libs/x/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		(cd "$dir" && jar xf "$OLDPWD/$apklib")
		rm -rf $T/libs/src/$name && cp -r "$dir/src" $T/libs/src/$name
	fi
	res_args+=(-S "$dir/res")
	packages+=("$(manifest_package "$dir/AndroidManifest.xml")")
done
# javac rejects this private method against android-all: the subclass hierarchy there declares it too.
f=$(find $T/libs/src/viewpagerindicator -name IcsLinearLayout.java)
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' "$f"
# The app starts its lists' loads with setRefreshing(false), which calls the refresh listener in later
# versions of the library; 2.1.1 only shows the header there: the manual refresh calls it as a pull does.
f=$(find $T/libs/src/pulltorefresh -name PullToRefreshBase.java)
sed -i 's/setState(State.MANUAL_REFRESHING, doScroll);$/& if (null != mOnRefreshListener) { mOnRefreshListener.onRefresh(this); } else if (null != mOnRefreshListener2 \&\& mCurrentMode == Mode.PULL_FROM_END) { mOnRefreshListener2.onPullUpToRefresh(this); } else if (null != mOnRefreshListener2) { mOnRefreshListener2.onPullDownToRefresh(this); }/' "$f"

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/libkybencryptutil.so stubs/jni/kybencryptutil.c

extra=$(printf '%s\n' com.daldaza com.garrora.huanxinchat "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# the given com.garrora.kaoyanpro.Manifest holds the permission name: aapt's copy would be a duplicate
rm -f $T/generated-sources/r/com/garrora/kaoyanpro/Manifest.java
