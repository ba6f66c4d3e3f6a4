// 流媒体服务替身（023_vmt 用）：代替 SRS / ZLMediaKit。
// - RTMP 推流接收 + HTTP-FLV 播放：npm 包 node-media-server（rtmp://127.0.0.1:1935/live/<streamId>，http://127.0.0.1:8000/live/<streamId>.flv）
// - HTTP API（默认 127.0.0.1:1985），只实现程序调用的接口，数据取自实际推上来的流与正在播放的客户端：
//   SRS：GET /api/v1/clients、GET /api/v1/streams、DELETE /api/v1/clients/{cid}（设置 VMT_SRS_VOUCHER=用户:密码 时校验 Basic 认证）
//   ZLM：POST /index/api/getMediaList、POST /index/api/close_streams（设置 VMT_ZLM_SECRET 时校验 body 中的 secret）
// 端口：VMT_RTMP_PORT、VMT_FLV_PORT、VMT_API_PORT。
const http = require("node:http");
const os = require("node:os");
const path = require("node:path");
const NodeMediaServer = require("node-media-server");
const Context = require("node-media-server/src/core/context.js");

const BIND = "127.0.0.1";
const RTMP_PORT = Number(process.env.VMT_RTMP_PORT || 1935);
const FLV_PORT = Number(process.env.VMT_FLV_PORT || 8000);
const API_PORT = Number(process.env.VMT_API_PORT || 1985);
const SRS_VOUCHER = process.env.VMT_SRS_VOUCHER || "";
const ZLM_SECRET = process.env.VMT_ZLM_SECRET || "";
const VHOST = "__defaultVhost__";

const nms = new NodeMediaServer({
  bind: BIND,
  rtmp: { port: RTMP_PORT },
  http: { port: FLV_PORT },
  webadmin: { enable: false },
  store: { path: path.join(os.tmpdir(), "vmt-stand-in-store") }
});

/** 正在推流的流：streamPath -> broadcast */
function liveBroadcasts() {
  const list = [];
  for (const [streamPath, b] of Context.broadcasts) {
    if (b.publisher && b.getPublishStatus() === "publishing") {
      list.push({ streamPath, b, app: b.publisher.streamApp, stream: b.publisher.streamName });
    }
  }
  return list;
}

/** 播放客户端（不含内部会话） */
function players(b) {
  return [...b.subscribers.values()].filter((s) => s.ip !== "");
}

function send(res, status, obj) {
  const body = JSON.stringify(obj);
  res.writeHead(status, { "Content-Type": "application/json", "Content-Length": Buffer.byteLength(body) });
  res.end(body);
}

function srsAuthorized(req) {
  return !SRS_VOUCHER || req.headers.authorization === "Basic " + Buffer.from(SRS_VOUCHER).toString("base64");
}

function srsClients() {
  const clients = [];
  for (const { b, app, stream } of liveBroadcasts()) {
    const p = b.publisher;
    clients.push({ id: p.id, vhost: VHOST, stream: b.streamPath, ip: p.ip, url: b.streamPath, name: stream, type: "fmle-publish", publish: true, alive: (Date.now() - p.createTime) / 1000 });
    for (const s of players(b)) {
      const name = s.protocol === "flv" ? stream + ".flv" : stream;
      clients.push({ id: s.id, vhost: VHOST, stream: b.streamPath, ip: s.ip, url: "/" + app + "/" + name, name, type: s.protocol === "flv" ? "flv-play" : "rtmp-play", publish: false, alive: (Date.now() - s.createTime) / 1000 });
    }
  }
  return clients;
}

function srsStreams() {
  return liveBroadcasts().map(({ streamPath, b, app, stream }) => ({
    id: streamPath, name: stream, vhost: VHOST, app, url: streamPath,
    clients: 1 + players(b).length,
    publish: { active: true, cid: b.publisher.id }
  }));
}

/** ZLM 流列表：按 body 中的 schema/vhost/app/stream 筛选；本替身只有 rtmp 协议（http-flv 播放计入 rtmp） */
function zlmMedia(filter) {
  return liveBroadcasts()
    .map(({ b, app, stream }) => ({ app, stream, schema: "rtmp", vhost: VHOST, readerCount: players(b).length, totalReaderCount: players(b).length, originType: 1, b }))
    .filter((m) => ["schema", "vhost", "app", "stream"].every((k) => !filter[k] || filter[k] === m[k]));
}

function readBody(req) {
  return new Promise((resolve) => {
    let data = "";
    req.on("data", (c) => (data += c));
    req.on("end", () => {
      try {
        resolve(data ? JSON.parse(data) : {});
      } catch (e) {
        resolve(null);
      }
    });
  });
}

const api = http.createServer(async (req, res) => {
  const url = new URL(req.url, "http://" + BIND);
  const p = url.pathname.replace(/\/+$/, "");
  if (p.startsWith("/api/v1/")) {
    if (!srsAuthorized(req)) {
      return send(res, 401, { code: 401 });
    }
    if (req.method === "GET" && p === "/api/v1/clients") {
      return send(res, 200, { code: 0, server: "vmt-stand-in", clients: srsClients() });
    }
    if (req.method === "GET" && p === "/api/v1/streams") {
      return send(res, 200, { code: 0, server: "vmt-stand-in", streams: srsStreams() });
    }
    const m = p.match(/^\/api\/v1\/clients\/([^/]+)$/);
    if (req.method === "DELETE" && m) {
      for (const s of Context.sessions.values()) {
        if (s.id === m[1]) {
          s.close();
          return send(res, 200, { code: 0 });
        }
      }
      // SRS: ERROR_RTMP_CLIENT_NOT_FOUND
      return send(res, 200, { code: 2049 });
    }
    return send(res, 404, { code: 404 });
  }
  if (p === "/index/api/getMediaList" || p === "/index/api/close_streams") {
    const body = req.method === "POST" ? await readBody(req) : Object.fromEntries(url.searchParams);
    if (body === null) {
      return send(res, 200, { code: -400, msg: "invalid json" });
    }
    if (ZLM_SECRET && body.secret !== ZLM_SECRET) {
      return send(res, 200, { code: -100, msg: "secret错误" });
    }
    const media = zlmMedia(body);
    if (p === "/index/api/getMediaList") {
      return send(res, 200, { code: 0, data: media.map(({ b, ...m }) => m) });
    }
    let closed = 0;
    for (const m of media) {
      // 非强制关闭时，有人观看的流不关闭
      if (Number(body.force) === 1 || m.readerCount === 0) {
        m.b.publisher.close();
        if (Number(body.force) === 1) {
          players(m.b).forEach((s) => s.close());
        }
        closed++;
      }
    }
    return send(res, 200, { code: 0, count_hit: media.length, count_closed: closed });
  }
  return send(res, 404, { code: 404 });
});

nms.run();
api.listen(API_PORT, BIND, () => console.log(`vmt stand-in api listening on ${BIND}:${API_PORT}`));

const stop = async () => {
  api.close();
  await nms.stop();
  process.exit(0);
};
process.on("SIGTERM", stop);
process.on("SIGINT", stop);
