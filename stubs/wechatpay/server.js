// 微信支付 API v3 替身（001_applet 的 PayUtil、PaymentServiceImpl 用）：代替 https://api.mch.weixin.qq.com（node 20，无依赖）。
// 由 stubs/start-wechatpay.sh 启动，证书、密钥在其生成的数据目录中。只回答这些调用方用到的接口，每个应答都用平台私钥签名
// （Wechatpay-Serial/-Timestamp/-Nonce/-Signature，签名串 时间戳\n随机串\n应答体\n，SHA256withRSA）：
//   GET  /v3/certificates                                平台证书，用 APIv3 密钥 AEAD_AES_256_GCM 加密
//   POST /v3/pay/transactions/jsapi                      JSAPI 下单：记下订单（商户订单号、金额、付款人），答 prepay_id
//   POST /v3/pay/transactions/out-trade-no/{no}/close    关单：204；订单不存在或已支付答错误
//   POST /v3/refund/domestic/refunds                     退款（按 transaction_id）：订单未支付则拒绝；受理后答退款处理中（PROCESSING），结果由退款通知给出
// 订单一律未支付，只有测试自己的调用能把订单置为已支付（仅测试用，不是微信的接口）：
//   POST /test/pay/{商户订单号}     订单置为已支付，答微信会推送到 notify_url 的支付通知 {notify_url, headers, body}
//   POST /test/refund/{商户退款单号} 答微信会推送的退款结果通知 {notify_url, headers, body}
//   GET  /test/order/{商户订单号}    替身记下的订单
// 用法：node server.js [数据目录=/tmp/galtanex-wechatpay]；APIv3 密钥取环境变量 WECHATPAY_API_V3_KEY。
'use strict';
const https = require('https');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const DIR = process.argv[2] || '/tmp/galtanex-wechatpay';
const API_V3_KEY = Buffer.from(process.env.WECHATPAY_API_V3_KEY || '', 'utf8');
const read = name => fs.readFileSync(path.join(DIR, name));
const PLATFORM_KEY = read('platform.key');
const PLATFORM_PEM = read('platform.crt').toString();
const PLATFORM = new crypto.X509Certificate(PLATFORM_PEM);
if (API_V3_KEY.length !== 32) throw new Error('WECHATPAY_API_V3_KEY must be 32 bytes');

const orders = new Map(); // 商户订单号 -> 订单
const refunds = new Map(); // 商户退款单号 -> 退款
const nonce = () => crypto.randomBytes(16).toString('hex').toUpperCase();
const digits = n => Array.from(crypto.randomBytes(n), b => b % 10).join('');
const time = (t = new Date()) => new Date(t.getTime() + 8 * 3600e3).toISOString().replace(/\.\d+Z$/, '+08:00');

class Fail extends Error { constructor(status, code, msg) { super(msg); this.status = status; this.code = code; } }

/** AEAD_AES_256_GCM 加密，密钥为 APIv3 密钥 */
function encrypt(plain, associatedData) {
  const n = crypto.randomBytes(6).toString('hex');
  const cipher = crypto.createCipheriv('aes-256-gcm', API_V3_KEY, Buffer.from(n));
  cipher.setAAD(Buffer.from(associatedData));
  const data = Buffer.concat([cipher.update(plain, 'utf8'), cipher.final(), cipher.getAuthTag()]);
  return { algorithm: 'AEAD_AES_256_GCM', nonce: n, associated_data: associatedData, ciphertext: data.toString('base64') };
}

/** 平台签名头 */
function signed(body) {
  const ts = String(Math.floor(Date.now() / 1000));
  const n = nonce();
  return {
    'Wechatpay-Serial': PLATFORM.serialNumber, 'Wechatpay-Timestamp': ts, 'Wechatpay-Nonce': n,
    'Wechatpay-Signature': crypto.sign('sha256', Buffer.from(`${ts}\n${n}\n${body}\n`), PLATFORM_KEY).toString('base64'),
    'Wechatpay-Signature-Type': 'WECHATPAY2-SHA256-RSA2048'
  };
}

/** 微信会推送的通知：resource 加密，头部签名 */
function notification(notifyUrl, event, summary, type, plain) {
  const body = JSON.stringify({
    id: crypto.randomUUID(), create_time: time(), resource_type: 'encrypt-resource', event_type: event, summary,
    resource: { original_type: type, ...encrypt(JSON.stringify(plain), type) }
  });
  return { notify_url: notifyUrl, headers: signed(body), body };
}

function order(no) {
  const o = orders.get(no);
  if (!o) throw new Fail(404, 'ORDER_NOT_EXIST', '订单不存在');
  return o;
}

const routes = [
  ['GET', /^\/v3\/certificates$/, () => ({ data: [{
    serial_no: PLATFORM.serialNumber, effective_time: time(new Date(PLATFORM.validFrom)), expire_time: time(new Date(PLATFORM.validTo)),
    encrypt_certificate: encrypt(PLATFORM_PEM, 'certificate')
  }] })],
  ['POST', /^\/v3\/pay\/transactions\/jsapi$/, (m, b) => {
    if (!b.appid || !b.mchid || !b.out_trade_no || !b.notify_url || !(b.amount?.total > 0) || !b.payer?.openid) {
      throw new Fail(400, 'PARAM_ERROR', '缺少参数');
    }
    const old = orders.get(b.out_trade_no);
    if (old && old.trade_state !== 'NOTPAY') throw new Fail(400, 'ORDERPAID', '订单已支付或已关闭');
    if (!old) {
      orders.set(b.out_trade_no, { appid: b.appid, mchid: b.mchid, out_trade_no: b.out_trade_no, description: b.description,
        notify_url: b.notify_url, amount: { total: b.amount.total, currency: b.amount.currency || 'CNY' }, payer: b.payer,
        prepay_id: 'wx' + Date.now() + digits(10), transaction_id: '42' + digits(26), trade_state: 'NOTPAY', refunded: 0 });
    }
    return { prepay_id: orders.get(b.out_trade_no).prepay_id };
  }],
  ['POST', /^\/v3\/pay\/transactions\/out-trade-no\/([^/]+)\/close$/, (m, b) => {
    const o = order(decodeURIComponent(m[1]));
    if (b.mchid !== o.mchid) throw new Fail(400, 'PARAM_ERROR', 'mchid 与订单不符');
    if (o.trade_state !== 'NOTPAY' && o.trade_state !== 'CLOSED') throw new Fail(400, 'ORDERPAID', '订单已支付');
    o.trade_state = 'CLOSED';
    return null;
  }],
  ['POST', /^\/v3\/refund\/domestic\/refunds$/, (m, b) => {
    const o = [...orders.values()].find(x => x.transaction_id === b.transaction_id);
    if (!o || !b.out_refund_no || !(b.amount?.refund > 0)) throw new Fail(400, 'PARAM_ERROR', '订单不存在或缺少参数');
    if (o.trade_state !== 'SUCCESS' && o.trade_state !== 'REFUND') throw new Fail(400, 'INVALID_REQUEST', '订单未支付，不能退款');
    if (b.amount.total !== o.amount.total) throw new Fail(400, 'PARAM_ERROR', '订单金额不符');
    if (refunds.has(b.out_refund_no)) throw new Fail(400, 'INVALID_REQUEST', '退款单号已使用');
    if (o.refunded + b.amount.refund > o.amount.total) throw new Fail(403, 'NOT_ENOUGH', '可退金额不足');
    o.refunded += b.amount.refund;
    o.trade_state = 'REFUND';
    const r = { refund_id: '50' + digits(27), out_refund_no: b.out_refund_no, transaction_id: o.transaction_id,
      out_trade_no: o.out_trade_no, channel: 'ORIGINAL', user_received_account: '支付用户零钱', success_time: time(),
      create_time: time(), status: 'PROCESSING', funds_account: b.funds_account || 'AVAILABLE', notify_url: b.notify_url,
      amount: { total: o.amount.total, refund: b.amount.refund, payer_total: o.amount.total, payer_refund: b.amount.refund, currency: 'CNY' } };
    refunds.set(b.out_refund_no, r);
    const { notify_url, success_time, ...answer } = r;
    return answer;
  }],
  ['POST', /^\/test\/pay\/([^/]+)$/, m => {
    const o = order(decodeURIComponent(m[1]));
    if (o.trade_state !== 'NOTPAY') throw new Fail(400, 'ORDERPAID', '订单已支付或已关闭');
    o.trade_state = 'SUCCESS';
    o.success_time = time();
    return notification(o.notify_url, 'TRANSACTION.SUCCESS', '支付成功', 'transaction', {
      appid: o.appid, mchid: o.mchid, out_trade_no: o.out_trade_no, transaction_id: o.transaction_id, trade_type: 'JSAPI',
      trade_state: 'SUCCESS', trade_state_desc: '支付成功', bank_type: 'OTHERS', attach: '', success_time: o.success_time,
      payer: o.payer, amount: { total: o.amount.total, payer_total: o.amount.total, currency: 'CNY', payer_currency: 'CNY' }
    });
  }],
  ['POST', /^\/test\/refund\/([^/]+)$/, m => {
    const r = refunds.get(decodeURIComponent(m[1]));
    if (!r) throw new Fail(404, 'RESOURCE_NOT_EXISTS', '退款单不存在');
    const o = orders.get(r.out_trade_no);
    return notification(r.notify_url, 'REFUND.SUCCESS', '退款成功', 'refund', {
      mchid: o.mchid, out_trade_no: r.out_trade_no, transaction_id: r.transaction_id, out_refund_no: r.out_refund_no,
      refund_id: r.refund_id, refund_status: 'SUCCESS', success_time: r.success_time, user_received_account: r.user_received_account,
      amount: { total: r.amount.total, refund: r.amount.refund, payer_total: r.amount.payer_total, payer_refund: r.amount.payer_refund }
    });
  }],
  ['GET', /^\/test\/order\/([^/]+)$/, m => order(decodeURIComponent(m[1]))]
];

const server = https.createServer({ key: read('tls.key'), cert: read('tls.crt') }, (req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    let status = 200;
    let answer;
    try {
      const url = new URL(req.url, 'https://api.mch.weixin.qq.com');
      const route = routes.find(([method, re]) => method === req.method && re.test(url.pathname));
      if (!route) throw new Fail(404, 'NOT_FOUND', '无此接口');
      if (url.pathname.startsWith('/v3/') && !/^WECHATPAY2-SHA256-RSA2048 /.test(req.headers.authorization || '')) {
        throw new Fail(401, 'SIGN_ERROR', '缺少商户签名');
      }
      const text = Buffer.concat(chunks).toString('utf8');
      let body;
      try { body = text ? JSON.parse(text) : {}; } catch (e) { throw new Fail(400, 'PARAM_ERROR', '请求体不是 JSON'); }
      answer = route[2](route[1].exec(url.pathname), body);
      if (answer === null) status = 204;
    } catch (e) {
      if (!(e instanceof Fail)) console.error(e);
      status = e.status || 500;
      answer = { code: e.code || 'SYSTEM_ERROR', message: e.message };
    }
    const body = status === 204 ? '' : JSON.stringify(answer);
    console.log(req.method, req.url, status);
    res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Request-ID': crypto.randomUUID(), ...signed(body) });
    res.end(body);
  });
});
server.listen(443, '127.0.0.1', () => console.log('wechatpay stand-in on https://127.0.0.1:443, platform serial', PLATFORM.serialNumber));
