#!/bin/bash
# Points the outside hosts that the app names by URL (image upload, which the API server replacement answers on
# port 80, the social-insurance query service of test mode) at this machine, and the servers of the
# switch-server screen, which it answers on port 443 (README).
for h in up.qiniu.com api-dev.query.service.example api.query.service.example api-test.example api-dev.example api-dev2.example; do
  grep -qE "^127\.0\.0\.1[[:space:]].*\b$h\b" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done
