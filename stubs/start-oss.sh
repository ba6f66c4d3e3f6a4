#!/usr/bin/env bash
# 启动文件存储（017_oss）测试所需的替身，已在运行的不再启动，等到全部可用才返回：
#   S3Mock 4.11.0（minio、s3 后端，java -jar）  http://127.0.0.1:19090（https 19191），初始空间 galtanex、galtanex-large
#   阿里云 OSS 代理（ali 后端）      http://127.0.0.1:19093 -> S3Mock，node oss/ali-oss-proxy.js
#   七牛存储替身（qn 后端）          http://127.0.0.1:19094，node oss/qiniu-store.js
# 数据与日志在 ${OSS_STUB_DIR:-/tmp/galtanex-oss}。S3Mock 的 jar 取自本地 Maven 仓库，没有就用 mvn 从 Maven Central 取。
set -euo pipefail
cd "$(dirname "$0")/oss"
DATA="${OSS_STUB_DIR:-/tmp/galtanex-oss}"
REPO="${MAVEN_REPO:-$HOME/.m2/repository}"
JAR="$REPO/com/adobe/testing/s3mock/4.11.0/s3mock-4.11.0-exec.jar"
mkdir -p "$DATA/s3mock" "$DATA/qiniu"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_port() { for _ in $(seq 1 120); do up "$1" && return 0; sleep 1; done; echo "port $1 not up, see $DATA/*.log" >&2; return 1; }

if ! up 19090; then
  [ -f "$JAR" ] || mvn -B -q dependency:get -Dartifact=com.adobe.testing:s3mock:4.11.0:jar:exec -Dtransitive=false
  setsid nohup java -Xmx512m -jar "$JAR" --server.address=127.0.0.1 --server.port=19191 \
    --com.adobe.testing.s3mock.httpPort=19090 --com.adobe.testing.s3mock.store.initial-buckets=galtanex,galtanex-large \
    --com.adobe.testing.s3mock.store.root="$DATA/s3mock" \
    > "$DATA/s3mock.log" 2>&1 < /dev/null &
fi
up 19093 || setsid nohup node ali-oss-proxy.js 19093 19090 > "$DATA/ali-oss-proxy.log" 2>&1 < /dev/null &
up 19094 || setsid nohup node qiniu-store.js 19094 "$DATA/qiniu" > "$DATA/qiniu-store.log" 2>&1 < /dev/null &
wait_port 19090; wait_port 19093; wait_port 19094
