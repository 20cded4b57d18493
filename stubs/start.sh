#!/usr/bin/env bash
# Starts the app under Robolectric (stubs/host/AndroidHost.java plays Android's part).
#   bash stubs/start.sh                     launch the app
#   bash stubs/start.sh FLOW FIELDS...      then do the game's part:
#     direct|sms|twice PRICE ORDER_ID USER_ID QUANTITY PRODUCT_NAME PRODUCT_DESC GAME PROP EXTRA
#     result MESSAGE
cd "$(dirname "$0")/.." || exit 2
args=$(IFS='|'; echo "$*")
exec mvn -q -B test -Dtest=AndroidHost -Dsurefire.failIfNoSpecifiedTests=false "-Dstart.args=$args"
