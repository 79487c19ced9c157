#!/bin/sh
# Runs the library's example as a TestNG suite in target/example: the suite starts the device
# stand-in as its Appium server (autoStartAppium=true) and samples the device load through the adb
# stand-in, after installing the stand-ins' npm packages; see target/example/test-output and
# target/example/DeviceLoadHTMLReport.html.
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
npm ci --silent --no-audit --no-fund
mvn -q -B compile
CP="$ROOT/target/classes:$(cat target/classpath.txt)"
rm -rf target/example
mkdir -p target/example/classes
javac -d target/example/classes -cp "$CP" example/src/example/LoginScreenTest.java
cp example/sgconfig.properties example/widgets.properties example/adb-samples.json DeviceLoadHTMLReport.html target/example/
cd target/example
PATH="$ROOT/stubs/adb:$PATH" ADB_SAMPLES=adb-samples.json java -cp "classes:$CP" \
	-DAPPIUM_BINARY_PATH="$ROOT/stubs/device/main.js" -Dscreen="$ROOT/example/screens/login.xml" \
	org.testng.TestNG -testclass example.LoginScreenTest
