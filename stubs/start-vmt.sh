#!/usr/bin/env bash
# 启动流媒体服务替身（stubs/vmt/server.js：SRS/ZLM HTTP API 127.0.0.1:1985，RTMP 127.0.0.1:1935，HTTP-FLV 127.0.0.1:8000）。
# 已在运行时直接返回；首次运行按 package-lock.json 安装 node-media-server。日志：/tmp/vmt-stand-in.log
set -e
cd "$(dirname "$0")/vmt"
API_PORT="${VMT_API_PORT:-1985}"
up() { curl -sf -o /dev/null "http://127.0.0.1:${API_PORT}/api/v1/streams"; }
if up; then
  echo "vmt stand-in already running"
  exit 0
fi
[ -d node_modules/node-media-server ] || npm ci --no-audit --no-fund --loglevel=error
nohup node server.js > /tmp/vmt-stand-in.log 2>&1 &
echo $! > /tmp/vmt-stand-in.pid
for _ in $(seq 1 50); do
  if up; then
    echo "vmt stand-in started (pid $(cat /tmp/vmt-stand-in.pid))"
    exit 0
  fi
  sleep 0.2
done
echo "vmt stand-in failed to start, see /tmp/vmt-stand-in.log" >&2
exit 1
