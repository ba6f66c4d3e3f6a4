// 七牛云存储（Kodo）替身：一个小的 HTTP 文件存储（node 20，无依赖），回答 QnClient 里七牛 SDK 用到的调用：
//   上传（Authorization: UpToken，校验凭证签名、空间与过期时间）：
//     分片上传 v1  POST /mkblk/<块大小>、POST /bput/<ctx>/<偏移>、POST /mkfile/<大小>/key/<b64>/mimeType/<b64>…
//     表单上传     POST /  （multipart：token、key、file）
//   管理（Authorization: Qiniu|QBox <ak>:…）：POST /batch（op=delete/<b64(空间:key)>）、POST /copy/<b64源>/<b64目标>/force/<bool>
//   私有下载     GET /<空间>/<key>?e=<过期时间>&token=<ak>:<签名>（下载域名即 http://主机:端口/<空间>/）
// 文件存放在 <数据目录>/<空间>/<key>，hash 为七牛 etag（qetag）。
// 用法：node qiniu-store.js [端口=19094] [数据目录=/tmp/galtanex-oss/qiniu]；密钥取环境变量 QINIU_AK/QINIU_SK（默认 qn-ak/qn-sk）。
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const zlib = require('zlib');

const PORT = Number(process.argv[2] || 19094);
const DIR = path.resolve(process.argv[3] || '/tmp/galtanex-oss/qiniu');
const AK = process.env.QINIU_AK || 'qn-ak';
const SK = process.env.QINIU_SK || 'qn-sk';
const BLOCK = 4 * 1024 * 1024;

const b64 = buf => Buffer.from(buf).toString('base64').replace(/\+/g, '-').replace(/\//g, '_');
const unb64 = s => Buffer.from(s.replace(/-/g, '+').replace(/_/g, '/'), 'base64').toString('utf8');
const sign = data => b64(crypto.createHmac('sha1', SK).update(data).digest());
const sha1 = buf => crypto.createHash('sha1').update(buf).digest();
const now = () => Math.floor(Date.now() / 1000);

function qetag(buf) {
  const blocks = [];
  for (let i = 0; i < buf.length || i === 0; i += BLOCK) blocks.push(sha1(buf.subarray(i, i + BLOCK)));
  if (blocks.length === 1) return b64(Buffer.concat([Buffer.from([0x16]), blocks[0]]));
  return b64(Buffer.concat([Buffer.from([0x96]), sha1(Buffer.concat(blocks))]));
}

class Fail extends Error { constructor(code, msg) { super(msg); this.code = code; } }

function filePath(bucket, key) {
  const base = path.join(DIR, bucket);
  const p = path.resolve(base, key);
  if (!bucket || !key || !p.startsWith(base + path.sep)) throw new Fail(400, 'invalid key');
  return p;
}

/** 校验上传凭证，返回上传策略 */
function upToken(token) {
  const [ak, s, encoded] = String(token || '').split(':');
  if (ak !== AK || !encoded || sign(encoded) !== s) throw new Fail(401, 'bad token');
  const policy = JSON.parse(unb64(encoded));
  if (policy.deadline && policy.deadline < now()) throw new Fail(401, 'expired token');
  return policy;
}

function save(policy, key, data) {
  const [bucket, scopeKey] = String(policy.scope).split(/:(.*)/s);
  if (key == null) key = scopeKey;
  if (scopeKey !== undefined && scopeKey !== key) throw new Fail(403, 'key doesn\'t match with scope');
  const p = filePath(bucket, key);
  fs.mkdirSync(path.dirname(p), { recursive: true });
  fs.writeFileSync(p, data);
  return { hash: qetag(data), key };
}

function entry(encoded) {
  const [bucket, key] = unb64(encoded).split(/:(.*)/s);
  return { bucket, key, path: filePath(bucket, key) };
}

function manage(req) {
  const m = /^(Qiniu|QBox) ([^:]+):/.exec(req.headers.authorization || '');
  if (!m || m[2] !== AK) throw new Fail(401, 'bad token');
}

// 分片上传中的块：ctx -> 已收到的数据
const blocks = new Map();
function blockRet(ctx, data) {
  return { ctx, checksum: b64(sha1(data)), crc32: zlib.crc32(data), offset: data.length,
    host: `http://127.0.0.1:${PORT}`, expired_at: now() + 86400 };
}

function multipart(req, body) {
  const boundary = /boundary=(?:"([^"]+)"|([^;]+))/.exec(req.headers['content-type'] || '');
  if (!boundary) throw new Fail(400, 'no multipart');
  const sep = Buffer.from('--' + (boundary[1] || boundary[2]));
  const fields = {};
  let i = body.indexOf(sep);
  while (i >= 0) {
    const start = i + sep.length + 2;
    const next = body.indexOf(sep, start);
    if (next < 0) break;
    const part = body.subarray(start, next - 2);
    const h = part.indexOf('\r\n\r\n');
    const name = /name="([^"]*)"/.exec(part.subarray(0, h).toString())[1];
    fields[name] = part.subarray(h + 4);
    i = next;
  }
  return fields;
}

function handle(req, body) {
  const url = new URL(req.url, 'http://x');
  const seg = url.pathname.split('/').filter(Boolean);
  const up = () => upToken((req.headers.authorization || '').replace(/^UpToken /, ''));
  if (req.method === 'POST' && seg[0] === 'mkblk') {
    up();
    const ctx = crypto.randomUUID();
    blocks.set(ctx, body);
    return blockRet(ctx, body);
  }
  if (req.method === 'POST' && seg[0] === 'bput') {
    up();
    const data = blocks.get(seg[1]);
    if (!data || data.length !== Number(seg[2])) throw new Fail(701, 'ctx invalid');
    blocks.delete(seg[1]);
    const all = Buffer.concat([data, body]);
    const ctx = crypto.randomUUID();
    blocks.set(ctx, all);
    return { ...blockRet(ctx, body), offset: all.length };
  }
  if (req.method === 'POST' && seg[0] === 'mkfile') {
    const policy = up();
    const opts = {};
    for (let i = 2; i + 1 < seg.length; i += 2) opts[seg[i]] = unb64(seg[i + 1]);
    const ctxs = body.toString().split(',').filter(Boolean);
    if (ctxs.some(c => !blocks.has(c))) throw new Fail(701, 'ctx invalid');
    const data = Buffer.concat(ctxs.map(c => blocks.get(c)));
    if (data.length !== Number(seg[1])) throw new Fail(400, 'size mismatch');
    ctxs.forEach(c => blocks.delete(c));
    return save(policy, opts.key, data);
  }
  if (req.method === 'POST' && seg.length === 0) {
    const f = multipart(req, body);
    if (!f.file) throw new Fail(400, 'file is empty');
    return save(upToken(f.token && f.token.toString()), f.key && f.key.toString(), f.file);
  }
  if (req.method === 'POST' && seg[0] === 'batch') {
    manage(req);
    const ops = new URLSearchParams(body.toString()).getAll('op');
    return { multi: ops.map(op => {
      const [name, enc] = op.replace(/^\//, '').split('/');
      try {
        if (name !== 'delete') throw new Fail(400, 'unsupported op ' + name);
        fs.unlinkSync(entry(enc).path);
        return { code: 200, data: {} };
      } catch (e) {
        return e instanceof Fail ? { code: e.code, data: { error: e.message } }
          : { code: 612, data: { error: 'no such file or directory' } };
      }
    }) };
  }
  if (req.method === 'POST' && seg[0] === 'copy') {
    manage(req);
    const src = entry(seg[1]), dst = entry(seg[2]);
    if (!fs.existsSync(src.path)) throw new Fail(612, 'no such file or directory');
    if (fs.existsSync(dst.path) && seg[4] !== 'true') throw new Fail(614, 'file exists');
    fs.mkdirSync(path.dirname(dst.path), { recursive: true });
    fs.copyFileSync(src.path, dst.path);
    return {};
  }
  if (req.method === 'GET' && seg.length >= 2) {
    const token = url.searchParams.get('token') || '';
    const signed = req.url.replace(/&token=[^&]*$/, '');
    const e = Number(url.searchParams.get('e'));
    if (token !== `${AK}:${sign(`http://${req.headers.host}${signed}`)}` || !(e >= now())) throw new Fail(401, 'bad token');
    const p = filePath(seg[0], decodeURIComponent(seg.slice(1).join('/')));
    if (!fs.existsSync(p)) throw new Fail(404, 'no such file or directory');
    return fs.readFileSync(p);
  }
  throw new Fail(404, 'not found');
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    let code = 200, out, type = 'application/json';
    try {
      const r = handle(req, Buffer.concat(chunks));
      if (Buffer.isBuffer(r)) { out = r; type = 'application/octet-stream'; }
      else if (r.multi) { out = JSON.stringify(r.multi); code = r.multi.every(x => x.code === 200) ? 200 : 298; }
      else out = JSON.stringify(r);
    } catch (e) {
      code = e instanceof Fail ? e.code : 500;
      out = JSON.stringify({ error: e.message });
    }
    res.writeHead(code, { 'Content-Type': type, 'X-Reqid': crypto.randomUUID() });
    res.end(out);
  });
}).listen(PORT, '127.0.0.1', () => console.log(`qiniu store on 127.0.0.1:${PORT}, data ${DIR}`));
