#!/usr/bin/env bash
# Usage (from the repository root): bash build/park.sh [unpark-path ...]
# Moves the given parked files/folders (paths under src/parked/java) back to src/main/java, then
# compiles Kotlin and Java outside Maven and parks (git mv) every FIRST-COMMIT file that fails,
# repeating until all compiles. Stops and prints errors when a file that is not from the first
# commit fails (fix it yourself). Needs: mvn -q generate-sources run once (R classes, unpacked AARs).
set -u
ROOT=$(pwd)
W=/tmp/park-$(echo "$ROOT" | md5sum | cut -c1-8); mkdir -p "$W"
FIRST=3dad755
M2=~/.m2/repository
KC="$M2/org/jetbrains/kotlin/kotlin-compiler-embeddable/2.1.0/kotlin-compiler-embeddable-2.1.0.jar:$M2/org/jetbrains/kotlin/kotlin-stdlib/2.1.0/kotlin-stdlib-2.1.0.jar:$M2/org/jetbrains/kotlin/kotlin-script-runtime/2.1.0/kotlin-script-runtime-2.1.0.jar:$M2/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$M2/org/jetbrains/kotlin/kotlin-daemon-embeddable/2.1.0/kotlin-daemon-embeddable-2.1.0.jar:$M2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$M2/org/jetbrains/annotations/13.0/annotations-13.0.jar:$M2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.6.4/kotlinx-coroutines-core-jvm-1.6.4.jar"
if [ ! -f "$W/cp.txt" ] || [ pom.xml -nt "$W/cp.txt" ]; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile="$W/cpall.txt" -Dmdep.includeScope=provided >/dev/null 2>&1
  mvn -q -B dependency:build-classpath -Dmdep.outputFile="$W/cpc.txt" -Dmdep.includeScope=compile >/dev/null 2>&1
  { tr ':' '\n' < "$W/cpc.txt"; tr ':' '\n' < "$W/cpall.txt" | grep android-all; } | grep -v '\.aar$' | paste -sd: > "$W/cp.txt"
fi
[ -f "$M2/org/jetbrains/kotlin/kotlin-compiler-embeddable/2.1.0/kotlin-compiler-embeddable-2.1.0.jar" ] || mvn -q -B dependency:get -Dartifact=org.jetbrains.kotlin:kotlin-compiler-embeddable:2.1.0 >/dev/null
[ -d target/generated-sources/r ] || mvn -q -B generate-sources >/dev/null
CP="target/classes:$(cat "$W/cp.txt")"
: > "$W/unparked"
for p in "$@"; do
  find "$p" -type f | while read -r f; do rel="${f#src/parked/java/}"; mkdir -p "$(dirname "src/main/java/$rel")"; git mv -k "$f" "src/main/java/$rel"; echo "src/main/java/$rel" >> "$W/unparked"; done
done
park() {
  f="$1"; rel="${f#src/main/java/}"
  if ! git cat-file -e "$FIRST:$f" 2>/dev/null && ! grep -Fxq "$f" "$W/unparked"; then echo "NOT A FIRST-COMMIT FILE, fix it: $f"; return 1; fi
  dst="src/parked/java/$rel"; mkdir -p "$(dirname "$dst")"; git mv -k "$f" "$dst"; }
for iter in $(seq 1 30); do
  rm -rf "$W/kout" "$W/jout"; mkdir -p "$W/kout" "$W/jout"
  if [ -n "$(find src/main/java stubs/java -name '*.kt' | head -1)" ]; then
    java -Xmx3g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -Xjvm-default=all-compatibility -nowarn \
      -cp "$CP" -d "$W/kout" src/main/java stubs/java target/generated-sources/r > "$W/k.log" 2>&1
    bad=$(grep -oE '^(/[^:]*/)?(src/main/java|stubs/java)/[^:]+\.(kt|java):[0-9]+:[0-9]+: error' "$W/k.log" | sed -E "s#^$ROOT/##; s#:[0-9]+:[0-9]+: error##" | sort -u)
    if [ -n "$bad" ]; then
      cp "$W/k.log" "$W/k.iter$iter.log"; echo "iter $iter: kotlin errors in $(echo "$bad" | wc -l) files"
      stop=0; for f in $bad; do park "$f" || stop=1; done
      if [ $stop = 1 ]; then grep -A3 'error' "$W/k.log" | head -60; exit 1; fi
      continue
    fi
    if grep -qiE 'error:|exception' "$W/k.log"; then grep -iE -A3 'error:|exception' "$W/k.log" | head; exit 1; fi
  fi
  find src/main/java stubs/java target/generated-sources/r -name '*.java' > "$W/jfiles"
  javac -nowarn -Xmaxerrs 1000000 -XDshould-stop.ifError=FLOW --release 17 -proc:none -encoding UTF-8 -cp "$W/kout:$CP" -d "$W/jout" @"$W/jfiles" > "$W/j.log" 2>&1
  bad=$(grep -oE '^(src/main/java|stubs/java)/[^:]+\.java:[0-9]+: error' "$W/j.log" | sed -E 's#:[0-9]+: error##' | sort -u)
  if [ -n "$bad" ]; then
    echo "iter $iter: java errors in $(echo "$bad" | wc -l) files"
    stop=0; for f in $bad; do park "$f" || stop=1; done
    if [ $stop = 1 ]; then grep -A3 'error' "$W/j.log" | head -60; exit 1; fi
    continue
  fi
  if grep -q 'error' "$W/j.log"; then grep -A3 'error' "$W/j.log" | head -30; exit 1; fi
  cp "$W/k.log" "$W/k.last.log" 2>/dev/null; echo "CLEAN: all of src/main/java compiles"; exit 0
done
