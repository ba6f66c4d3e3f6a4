#!/usr/bin/env bash
# 启动微信支付替身（stubs/wechatpay/server.js，https://127.0.0.1:443，代替 api.mch.weixin.qq.com），已在运行的不再启动，等到可用才返回。
# 首次运行用 openssl、keytool 在 /tmp/galtanex-wechatpay 生成：
#   tls.crt/tls.key            api.mch.weixin.qq.com 的 TLS 证书
#   truststore.jks             只含该 TLS 证书的信任库（JVM：-Djavax.net.ssl.trustStore=，无需密码）
#   hosts                      api.mch.weixin.qq.com、localhost 都指向 127.0.0.1，其余照抄 /etc/hosts（JVM：-Djdk.net.hosts.file=）
#   platform.crt/platform.key  微信支付平台证书与私钥（应答、通知的签名）
# APIv3 密钥（同 app.wechat.api-v3-key）取环境变量 WECHATPAY_API_V3_KEY，默认为测试的值。日志：/tmp/galtanex-wechatpay/server.log
set -euo pipefail
cd "$(dirname "$0")/wechatpay"
DATA=/tmp/galtanex-wechatpay
export WECHATPAY_API_V3_KEY="${WECHATPAY_API_V3_KEY:-0123456789abcdef0123456789abcdef}"

up() { (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
up && exit 0
mkdir -p "$DATA"
if [ ! -f "$DATA/truststore.jks" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout "$DATA/tls.key" -out "$DATA/tls.crt" \
    -subj "/CN=api.mch.weixin.qq.com" -addext "subjectAltName=DNS:api.mch.weixin.qq.com" 2>/dev/null
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout "$DATA/platform.key" -out "$DATA/platform.crt" \
    -subj "/C=CN/O=Tenpay.com/OU=Tenpay.com CA Center/CN=Tenpay.com Root CA (stand-in)" 2>/dev/null
  { echo '127.0.0.1 api.mch.weixin.qq.com localhost'; cat /etc/hosts; } > "$DATA/hosts"
  keytool -importcert -noprompt -alias api.mch.weixin.qq.com -file "$DATA/tls.crt" \
    -keystore "$DATA/truststore.jks" -storetype JKS -storepass changeit 2>/dev/null
fi
setsid nohup node server.js "$DATA" > "$DATA/server.log" 2>&1 < /dev/null &
for _ in $(seq 1 50); do up && exit 0; sleep 0.2; done
echo "wechatpay stand-in not up, see $DATA/server.log" >&2
exit 1
