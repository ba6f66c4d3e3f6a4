// 阿里云 OSS 替身：挡在 S3Mock 前面的小代理（node 20，无依赖）。
// 阿里 SDK（alibabacloud-oss-v2）的请求与 S3 基本相同，S3Mock 不校验签名；这里只改写 S3Mock 不认识的两处：
//   1. 复制对象：请求头 x-oss-copy-source -> x-amz-copy-source；
//   2. 生命周期：PUT ?lifecycle 的 OSS XML（Prefix、AbortMultipartUpload/Days）-> S3 XML
//      （Filter/Prefix、AbortIncompleteMultipartUpload/DaysAfterInitiation），GET ?lifecycle 的应答反向改写。
// 其余请求原样转发。用法：node ali-oss-proxy.js [监听端口=19093] [S3Mock HTTP 端口=19090]，只监听 127.0.0.1。
'use strict';
const http = require('http');
const crypto = require('crypto');

const PORT = Number(process.argv[2] || 19093);
const S3 = Number(process.argv[3] || 19090);

const tag = (xml, name) => [...xml.matchAll(new RegExp(`<${name}>([\\s\\S]*?)</${name}>`, 'g'))].map(m => m[1]);
const one = (xml, name) => tag(xml, name)[0];

function ossRulesToS3(xml) {
  const rules = tag(xml, 'Rule').map(r => {
    const abort = one(r, 'AbortMultipartUpload');
    const days = abort && one(abort, 'Days');
    return '<Rule>' + (one(r, 'ID') !== undefined ? `<ID>${one(r, 'ID')}</ID>` : '')
      + `<Filter><Prefix>${one(r, 'Prefix') || ''}</Prefix></Filter><Status>${one(r, 'Status')}</Status>`
      + (days ? `<AbortIncompleteMultipartUpload><DaysAfterInitiation>${days}</DaysAfterInitiation></AbortIncompleteMultipartUpload>` : '')
      + '</Rule>';
  });
  return '<?xml version="1.0" encoding="UTF-8"?><LifecycleConfiguration xmlns="http://s3.amazonaws.com/doc/2006-03-01/">'
    + rules.join('') + '</LifecycleConfiguration>';
}

function s3RulesToOss(xml) {
  const rules = tag(xml, 'Rule').map(r => {
    const abort = one(r, 'AbortIncompleteMultipartUpload');
    const days = abort && one(abort, 'DaysAfterInitiation');
    const filter = one(r, 'Filter');
    const prefix = (filter && one(filter, 'Prefix')) || one(r, 'Prefix') || '';
    return `<Rule><ID>${one(r, 'ID') || ''}</ID><Prefix>${prefix}</Prefix><Status>${one(r, 'Status')}</Status>`
      + (days ? `<AbortMultipartUpload><Days>${days}</Days></AbortMultipartUpload>` : '') + '</Rule>';
  });
  return '<?xml version="1.0" encoding="UTF-8"?><LifecycleConfiguration>' + rules.join('') + '</LifecycleConfiguration>';
}

function forward(req, res, headers, body, rewriteResponse) {
  const up = http.request({ host: '127.0.0.1', port: S3, method: req.method, path: req.url, headers }, r => {
    if (!rewriteResponse || r.statusCode !== 200) {
      res.writeHead(r.statusCode, r.headers);
      r.pipe(res);
      return;
    }
    const chunks = [];
    r.on('data', c => chunks.push(c));
    r.on('end', () => {
      const out = Buffer.from(rewriteResponse(Buffer.concat(chunks).toString('utf8')));
      const h = { ...r.headers, 'content-length': out.length };
      delete h['transfer-encoding'];
      res.writeHead(r.statusCode, h);
      res.end(out);
    });
  });
  up.on('error', e => { res.writeHead(502); res.end(String(e)); });
  if (body === undefined) req.pipe(up); else up.end(body);
}

http.createServer((req, res) => {
  const headers = { ...req.headers };
  if (headers['x-oss-copy-source']) {
    headers['x-amz-copy-source'] = headers['x-oss-copy-source'];
    delete headers['x-oss-copy-source'];
  }
  const lifecycle = /[?&]lifecycle(=|&|$)/.test(req.url);
  if (!lifecycle) return forward(req, res, headers);
  if (req.method === 'GET') return forward(req, res, headers, undefined, s3RulesToOss);
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const body = Buffer.from(req.method === 'PUT' ? ossRulesToS3(Buffer.concat(chunks).toString('utf8')) : Buffer.concat(chunks));
    headers['content-length'] = body.length;
    headers['content-md5'] = crypto.createHash('md5').update(body).digest('base64');
    delete headers['transfer-encoding'];
    forward(req, res, headers, body);
  });
}).listen(PORT, '127.0.0.1', () => console.log(`ali oss proxy on 127.0.0.1:${PORT} -> S3Mock 127.0.0.1:${S3}`));
