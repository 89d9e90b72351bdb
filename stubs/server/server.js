// Stand-in for the app's backend, which cannot be had here. Written from the app's callers only
// (app/account/ui/*Task, app/note/reminder/{LocalNoteUploader,NoteSyncer}, app/core/*Task).
// One plain Node.js server (no packages) serves both hosts: the API host (/nbapi/*) and the
// static host (/web/*). Accounts, folders and notes live in memory; uploaded files are saved in
// the temp dir's stub-uploads-PORT and served back under /files/<name>. SMS codes are printed on
// this console.
//
// Start: node stubs/server/server.js PORT [HOST]   (HOST defaults to 127.0.0.1)
'use strict';
const http = require('http');
const https = require('https');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const os = require('os');

const PORT = Number(process.argv[2] || 8080);
const HOST = process.argv[3] || '127.0.0.1';
const DATA_FILE = path.join(__dirname, 'data.json');
const UPLOAD_DIR = path.join(os.tmpdir(), 'stub-uploads-' + PORT);
const NOTE_PAGE = 20; // notes per recordsyn reply; the app loops while body.more is true
fs.mkdirSync(UPLOAD_DIR, { recursive: true });

// ---------- in-memory state ----------
const accounts = new Map(); // uid -> {uid, phone, nick, icon, sex, recordpwd, folders: Map, notes: Map}
const uidByPhone = new Map();
const codes = new Map(); // phone -> {code, exp, sent, tries}
const files = new Map(); // stored file name -> owner uid
let lastSeq = Date.now(); // change counter shared by all accounts; doubles as the sync "ts"
const nextSeq = () => (lastSeq = Math.max(lastSeq + 1, Date.now()));
const newSid = () => crypto.randomBytes(12).toString('hex'); // hex only: the app matches sids with LIKE

// ---------- helpers ----------
function reply(res, status, desc, body) {
  const out = { status, desc: desc || (status === 200 ? 'ok' : 'error') };
  if (body !== undefined) out.body = body;
  const buf = Buffer.from(JSON.stringify(out));
  res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': buf.length });
  res.end(buf);
}
function sendRaw(res, code, type, data) {
  const buf = Buffer.isBuffer(data) ? data : Buffer.from(String(data));
  res.writeHead(code, { 'Content-Type': type, 'Content-Length': buf.length });
  res.end(buf);
}
const escHtml = (s) => String(s).replace(/[&<>"']/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' }[c]));
function readBody(req, limit) {
  return new Promise((resolve, reject) => {
    const chunks = []; let size = 0;
    req.on('data', (c) => { size += c.length; if (size > limit) { reject(new Error('too large')); req.destroy(); } else chunks.push(c); });
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}
const baseUrl = (req) => 'http://' + (req.headers.host || `${HOST}:${PORT}`);
function loadData() {
  try { return JSON.parse(fs.readFileSync(DATA_FILE, 'utf8')); } catch (e) { return {}; }
}
function accountBody(a) {
  return { uid: a.uid, nick: a.nick, icon: a.icon, sex: a.sex, recordpwd: a.recordpwd, bind: [{ type: 'phone', nick: a.phone }] };
}
function needAccount(p, res) {
  const a = accounts.get(p.uid || '');
  if (!a) reply(res, 401, p.uid ? '账号不存在，请重新登录' : '请先登录');
  return a;
}
function checkCode(phone, code) {
  const c = codes.get(phone);
  if (!c || Date.now() > c.exp) return '验证码已失效，请重新获取';
  if (String(code || '').trim() !== c.code) {
    if (++c.tries >= 5) codes.delete(phone);
    return '验证码错误';
  }
  codes.delete(phone);
  return null;
}

// ---------- account endpoints ----------
function sms(p, res) {
  let phone = (p.phone || '').trim();
  if (!phone) { // re-verify: the phone bound to the account of uid
    const a = needAccount(p, res); if (!a) return;
    phone = a.phone;
  }
  if (!/^\+?\d{5,15}$/.test(phone)) return reply(res, 400, '手机号码格式不正确');
  const old = codes.get(phone);
  if (old && Date.now() - old.sent < 30000) return reply(res, 429, '发送太频繁，请稍后再试');
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  codes.set(phone, { code, exp: Date.now() + 10 * 60000, sent: Date.now(), tries: 0 });
  console.log(`SMS code for ${phone}: ${code}`);
  reply(res, 200, '验证码已发送');
}
function login(p, res) {
  const phone = (p.phone || '').trim();
  if (!phone) return reply(res, 400, '请输入手机号码');
  const err = checkCode(phone, p.code);
  if (err) return reply(res, 403, err);
  let a = accounts.get(uidByPhone.get(phone));
  if (!a) {
    let uid; do { uid = String(crypto.randomInt(100000000, 1000000000)); } while (accounts.has(uid));
    a = { uid, phone, nick: '用户' + phone.slice(-4), icon: '', sex: -1, recordpwd: '', folders: new Map(), notes: new Map() };
    accounts.set(uid, a); uidByPhone.set(phone, uid);
    console.log(`new account ${uid} for ${phone}`);
  }
  reply(res, 200, '登录成功', accountBody(a));
}
function verifyPhone(p, res) {
  const a = needAccount(p, res); if (!a) return;
  const err = checkCode(a.phone, p.code);
  if (err) return reply(res, 403, err);
  reply(res, 200, '验证成功');
}
function userInfo(p, res) {
  const a = needAccount(p, res); if (a) reply(res, 200, 'ok', accountBody(a));
}
function updateUserInfo(p, res) {
  const a = needAccount(p, res); if (!a) return;
  if ('sex' in p && !/^[01]$/.test(p.sex)) return reply(res, 400, '性别参数不正确');
  if ('nick' in p && !p.nick.trim()) return reply(res, 400, '昵称不能为空');
  if (!['nick', 'icon', 'sex', 'recordpwd'].some((k) => k in p)) return reply(res, 400, '没有要修改的内容');
  if ('nick' in p) a.nick = p.nick.trim().slice(0, 40);
  if ('icon' in p) a.icon = p.icon;
  if ('sex' in p) a.sex = Number(p.sex);
  if ('recordpwd' in p) a.recordpwd = p.recordpwd;
  reply(res, 200, '修改成功', accountBody(a));
}
function deleteUser(p, res) {
  const a = needAccount(p, res); if (!a) return;
  accounts.delete(a.uid); uidByPhone.delete(a.phone); codes.delete(a.phone);
  for (const [name, owner] of files) {
    if (owner === a.uid) { files.delete(name); fs.rm(path.join(UPLOAD_DIR, name), { force: true }, () => {}); }
  }
  console.log(`deleted account ${a.uid}`);
  reply(res, 200, '账号已注销');
}

// ---------- upload ----------
function upload(req, p, buf, res) {
  const a = needAccount(p, res); if (!a) return;
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(req.headers['content-type'] || '');
  if (!m) return reply(res, 400, '需要 multipart 上传');
  const sep = Buffer.from('--' + (m[1] || m[2]));
  let pos = buf.indexOf(sep);
  while (pos >= 0) {
    const start = pos + sep.length + 2; // skip CRLF after the boundary
    const next = buf.indexOf(sep, start);
    if (next < 0) break;
    const headEnd = buf.indexOf('\r\n\r\n', start);
    if (headEnd > 0 && headEnd < next) {
      const head = buf.slice(start, headEnd).toString('utf8');
      if (/name="file"/i.test(head)) {
        const fname = (/filename="([^"]*)"/i.exec(head) || [])[1] || '';
        const ext = (/\.([a-z0-9]{1,5})$/i.exec(fname) || [])[1];
        const name = newSid() + (ext ? '.' + ext.toLowerCase() : '');
        fs.writeFileSync(path.join(UPLOAD_DIR, name), buf.slice(headEnd + 4, next - 2));
        files.set(name, a.uid);
        return reply(res, 200, 'ok', { url: `${baseUrl(req)}/files/${name}` });
      }
    }
    pos = next;
  }
  reply(res, 400, '没有找到上传文件');
}
const MIME = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', gif: 'image/gif', webp: 'image/webp', bmp: 'image/bmp',
  mp3: 'audio/mpeg', m4a: 'audio/mp4', amr: 'audio/amr', mp4: 'video/mp4', txt: 'text/plain; charset=utf-8', json: 'application/json' };
function serveFile(name, res) {
  if (!/^[0-9a-f]{24}(\.[a-z0-9]{1,5})?$/.test(name)) return sendRaw(res, 404, 'text/plain', 'not found');
  fs.readFile(path.join(UPLOAD_DIR, name), (err, data) => {
    if (err) return sendRaw(res, 404, 'text/plain', 'not found');
    sendRaw(res, 200, MIME[path.extname(name).slice(1)] || 'application/octet-stream', data);
  });
}

// ---------- folder / note sync ----------
const FIELDS = { folders: { title: 's', date_add: 'n', date_modify: 'n' },
  notes: { folder_id: 's', type: 'n', title: 's', data: 's', date_add: 'n', date_modify: 'n' } };
function coerce(v, t) {
  if (t === 'n') return Number(v) || 0;
  if (v == null) return '';
  return typeof v === 'string' ? v : JSON.stringify(v); // note data travels as a JSON string
}
function synRow(r, kind) {
  if (r.flag === 7) return { sid: r.sid, flag: 7, date_modify: r.date_modify };
  const o = { sid: r.sid, flag: r.flag };
  for (const k of Object.keys(FIELDS[kind])) o[k] = r[k];
  return o;
}
function sync(kind, p, res) {
  const a = needAccount(p, res); if (!a) return;
  let items;
  try { items = JSON.parse(p.data || '[]'); } catch (e) { items = null; }
  if (!Array.isArray(items)) return reply(res, 400, 'data 格式不正确');
  const table = a[kind];
  const result = [], written = new Set(), sendBack = new Set();
  for (const it of items) {
    if (!it || typeof it !== 'object') continue;
    const flag = Number(it.flag) || 5;
    let sid = it.sid == null ? '' : String(it.sid);
    const tag = it.tag == null ? '' : String(it.tag);
    const cur = sid ? table.get(sid) : undefined;
    if (flag === 7) { // delete: keep a tombstone so other installs learn of it
      if (!sid) continue;
      if (cur && cur.flag !== 7) { table.set(sid, { sid, flag: 7, date_modify: Date.now(), seq: nextSeq() }); written.add(sid); }
      result.push({ sid, flag: 7 });
      continue;
    }
    const ack = flag === 5 && tag ? { sid: '', flag: 5, tag } : { sid: '', flag: 6 };
    if (cur && cur.date_modify > (Number(it.date_modify) || 0)) {
      // The server copy is newer (changed by another install): keep it and send it back in syn.
      if (cur.flag === 7) { result.push({ sid, flag: 7 }); continue; }
      ack.sid = sid; result.push(ack); sendBack.add(sid);
      continue;
    }
    if (!sid) sid = newSid();
    const row = { sid, flag: cur && cur.flag !== 7 ? 6 : 5, seq: nextSeq() };
    for (const [k, t] of Object.entries(FIELDS[kind])) row[k] = coerce(it[k], t);
    table.set(sid, row); written.add(sid);
    ack.sid = sid; result.push(ack);
  }
  const since = Number(p.ts) || 0;
  let rows = [...table.values()]
    .filter((r) => sendBack.has(r.sid) || (r.seq > since && !written.has(r.sid) && !(since === 0 && r.flag === 7)))
    .sort((x, y) => x.seq - y.seq);
  const page = kind === 'notes' ? NOTE_PAGE : Infinity;
  const more = rows.length > page;
  if (more) rows = rows.slice(0, page);
  const ts = more ? Math.max(since, rows[rows.length - 1].seq) : lastSeq;
  const body = { result, syn: rows.map((r) => synRow(r, kind)), ts };
  if (kind === 'notes') body.more = more;
  console.log(`${kind} sync uid=${a.uid}: ${items.length} in, ${body.syn.length} out${more ? ' (more)' : ''}`);
  reply(res, 200, 'ok', body);
}

// ---------- link import ----------
function fetchUrl(url, maxBytes, accept, hops = 3) {
  return new Promise((resolve, reject) => {
    let u;
    try { u = new URL(url); } catch (e) { return reject(new Error('bad url')); }
    if (!/^https?:$/.test(u.protocol)) return reject(new Error('only http/https'));
    const req = (u.protocol === 'https:' ? https : http).get(u, { headers: {
      'User-Agent': 'Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36',
      'Accept': accept }, timeout: 10000 }, (r) => {
      if (r.statusCode >= 300 && r.statusCode < 400 && r.headers.location) {
        r.resume();
        if (hops <= 0) return reject(new Error('too many redirects'));
        return resolve(fetchUrl(new URL(r.headers.location, u).href, maxBytes, accept, hops - 1));
      }
      if (r.statusCode !== 200) { r.resume(); return reject(new Error('HTTP ' + r.statusCode)); }
      const chunks = []; let size = 0, done = false;
      const finish = () => { if (!done) { done = true; resolve({ url: u.href, headers: r.headers, buf: Buffer.concat(chunks) }); } };
      r.on('data', (c) => { chunks.push(c); size += c.length; if (size >= maxBytes) { finish(); req.destroy(); } });
      r.on('end', finish);
      r.on('error', (e) => (done ? null : reject(e)));
    });
    req.on('timeout', () => req.destroy(new Error('timeout')));
    req.on('error', reject);
  });
}
function decodePage({ buf, headers }) {
  const head = buf.slice(0, 4096).toString('latin1');
  const cs = (/charset=["']?([\w-]+)/i.exec(headers['content-type'] || '') || /<meta[^>]+charset=["']?([\w-]+)/i.exec(head) || [])[1] || 'utf-8';
  try { return new TextDecoder(cs.toLowerCase()).decode(buf); } catch (e) { return buf.toString('utf8'); }
}
const ENT = { amp: '&', lt: '<', gt: '>', quot: '"', apos: "'", nbsp: ' ', mdash: '—', ndash: '–', hellip: '…', ldquo: '“', rdquo: '”', lsquo: '‘', rsquo: '’', middot: '·', copy: '©' };
const decodeEnt = (s) => s.replace(/&(#x[0-9a-f]+|#\d+|[a-z]+);/gi, (m, e) => e[0] === '#'
  ? String.fromCodePoint(parseInt(e[1] === 'x' || e[1] === 'X' ? e.slice(2) : e.slice(1), e[1] === 'x' || e[1] === 'X' ? 16 : 10) || 32)
  : (ENT[e.toLowerCase()] ?? m));
const attr = (tag, name) => { const m = new RegExp('\\s' + name + '\\s*=\\s*(?:"([^"]*)"|\'([^\']*)\'|([^\\s>]+))', 'i').exec(tag); return m ? decodeEnt(m[1] ?? m[2] ?? m[3]) : ''; };
function imageSize(b) {
  try {
    if (b.length > 24 && b.readUInt32BE(0) === 0x89504e47) return { w: b.readUInt32BE(16), h: b.readUInt32BE(20) };
    if (b[0] === 0xff && b[1] === 0xd8) {
      for (let i = 2; i + 9 < b.length;) {
        if (b[i] !== 0xff) { i++; continue; }
        const mk = b[i + 1];
        if (mk >= 0xc0 && mk <= 0xcf && mk !== 0xc4 && mk !== 0xc8 && mk !== 0xcc) return { w: b.readUInt16BE(i + 7), h: b.readUInt16BE(i + 5) };
        i += 2 + (mk === 0xd8 || (mk >= 0xd0 && mk <= 0xd7) || mk === 0x01 || mk === 0xff ? 0 : b.readUInt16BE(i + 2));
      }
    }
  } catch (e) { /* unknown or truncated */ }
  return null;
}
async function htmlContent(p, res) {
  const link = (/https?:\/\/[^\s"'<>]+/i.exec(p.link || '') || [])[0];
  if (!link) return reply(res, 400, '链接无效');
  let page, html;
  try { page = await fetchUrl(link, 3 << 20, 'text/html,application/xhtml+xml,*/*;q=0.8'); html = decodePage(page); } catch (e) {
    return reply(res, 502, '网页获取失败: ' + e.message);
  }
  const clean = (s) => decodeEnt(s.replace(/<[^>]*>/g, ' ')).replace(/\s+/g, ' ').trim();
  let title = clean((/<title[^>]*>([\s\S]*?)<\/title>/i.exec(html) || [])[1] || '');
  if (!title) title = attr((/<meta[^>]+property=["']og:title["'][^>]*>/i.exec(html) || [''])[0], 'content').trim();
  let part = html.replace(/<!--[\s\S]*?-->/g, '')
    .replace(/<(script|style|noscript|svg|iframe|template|head|title|nav|footer|aside|form|button|select)\b[\s\S]*?<\/\1\s*>/gi, ' ');
  const art = part.match(/<article\b[\s\S]*?<\/article>/gi) || part.match(/<main\b[\s\S]*?<\/main>/gi);
  if (art) part = art.sort((x, y) => y.length - x.length)[0];
  const imgs = [];
  part = part.replace(/<img\b[^>]*>/gi, (tag) => {
    const src = attr(tag, 'data-src') || attr(tag, 'data-original') || attr(tag, 'data-actualsrc') || attr(tag, 'src');
    if (!src || /^data:/i.test(src)) return ' ';
    let abs; try { abs = new URL(src, page.url).href; } catch (e) { return ' '; }
    imgs.push({ pic: abs, w: parseInt(attr(tag, 'width'), 10) || 0, h: parseInt(attr(tag, 'height'), 10) || 0 });
    return `\n\u0001${imgs.length - 1}\n`;
  });
  // Block tags become line breaks; a heading start is marked \u0002, centre/right alignment \u0003/\u0004.
  part = part.replace(/<(\/?)(p|div|h[1-6]|li|br|tr|section|blockquote|pre|ul|ol|table|header|figure|figcaption|dd|dt|center)\b([^>]*)>/gi, (m, close, tag, rest) => {
    if (close) return '\n';
    let mk = /^h/i.test(tag) ? '\u0002' : '';
    if (/^center$/i.test(tag) || /(align\s*=\s*["']?center|text-align\s*:\s*center)/i.test(rest)) mk += '\u0003';
    else if (/(align\s*=\s*["']?right|text-align\s*:\s*right)/i.test(rest)) mk += '\u0004';
    return '\n' + mk;
  });
  const list = [];
  for (let line of part.split('\n')) {
    const img = /^\u0001(\d+)$/.exec(line.trim());
    if (img) { list.push({ type: 1, ...imgs[Number(img[1])] }); continue; }
    const bold = line.includes('\u0002'), gravity = line.includes('\u0003') ? 1 : line.includes('\u0004') ? 2 : 0;
    const text = clean(line.replace(/[\u0002-\u0004]/g, ''));
    if (text) list.push({ type: 0, text, font: { color: bold ? '#000000' : '#333333', bold: bold ? 1 : 0, gravity } });
  }
  // Read the real size of images that carry no width/height (first bytes only, at most 30 images).
  await Promise.all(list.filter((x) => x.type === 1 && !(x.w && x.h)).slice(0, 30).map(async (x) => {
    try { const s = imageSize((await fetchUrl(x.pic, 128 << 10, 'image/*')).buf); if (s) { x.w = s.w; x.h = s.h; } } catch (e) { /* keep 0 */ }
  }));
  const out = [];
  for (const x of list) {
    if (x.type !== 1) { out.push(x); continue; }
    if (x.w && x.h && (x.w < 32 || x.h < 32)) continue; // icons and tracking pixels
    out.push({ type: 1, pic: x.pic, size: { w: x.w, h: x.h } });
  }
  reply(res, 200, 'ok', { title, list: out });
}

// ---------- daily picture, holiday config, static pages ----------
function dailyShow(req, p, res) {
  const shows = [].concat(loadData().daily_show || []);
  if (!shows.length) return reply(res, 200, 'ok', {});
  const now = new Date();
  const day = Math.floor((Date.UTC(now.getFullYear(), now.getMonth(), now.getDate())) / 86400000);
  const s = { ...shows[day % shows.length] };
  if (s.pic && s.pic.startsWith('/')) s.pic = baseUrl(req) + s.pic;
  if (!s.pic) delete s.pic;
  reply(res, 200, 'ok', { daily_show: s });
}
function notesJson(res) {
  const h = loadData().holiday || {};
  const t = Number(h.t) || Math.floor(fs.statSync(DATA_FILE).mtimeMs / 1000); // the app reads t with optInt
  const days = h.days || {};
  sendRaw(res, 200, 'application/json; charset=utf-8', JSON.stringify({ holiday: { t, days }, t, days }));
}
function htmlPage(title, body) {
  return `<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">` +
    `<title>${escHtml(title)}</title><style>body{font-family:sans-serif;margin:16px;line-height:1.6;color:#333}</style></head>` +
    `<body><h2>${escHtml(title)}</h2>${body}</body></html>`;
}
const PAGES = {
  '/web/agreement.html': htmlPage('用户协议', '<p>本页面由本地测试服务器提供，仅用于开发测试。</p><p>使用本应用即表示您同意按正常方式使用笔记、日历和提醒功能，不上传违法内容。</p>'),
  '/web/privacy.html': htmlPage('隐私政策', '<p>本页面由本地测试服务器提供，仅用于开发测试。</p><p>测试服务器只在内存中保存手机号、昵称、头像和同步的笔记，服务器重启后全部清除。</p>'),
};

// ---------- routing ----------
const API = { '/nbapi/sms': sms, '/nbapi/login': login, '/nbapi/verifyphone': verifyPhone, '/nbapi/userinfo': userInfo,
  '/nbapi/updateuserinfo': updateUserInfo, '/nbapi/deleteuser': deleteUser, '/nbapi/gethtmlcontent': htmlContent,
  '/nbapi/foldersyn': (p, res) => sync('folders', p, res), '/nbapi/recordsyn': (p, res) => sync('notes', p, res) };

const server = http.createServer(async (req, res) => {
  const u = new URL(req.url, 'http://x');
  const p = Object.fromEntries(u.searchParams);
  try {
    const isUpload = u.pathname === '/nbapi/uploadfile';
    const buf = req.method === 'POST' ? await readBody(req, isUpload ? 20 << 20 : 5 << 20) : Buffer.alloc(0);
    if (!isUpload && /x-www-form-urlencoded/i.test(req.headers['content-type'] || '')) Object.assign(p, Object.fromEntries(new URLSearchParams(buf.toString('utf8'))));
    console.log(`${req.method} ${u.pathname} uid=${p.uid || '-'}`);
    if (isUpload) return upload(req, p, buf, res);
    if (u.pathname === '/nbapi/todaytfplan') return dailyShow(req, p, res);
    if (API[u.pathname]) return await API[u.pathname](p, res);
    if (u.pathname.startsWith('/files/')) return serveFile(u.pathname.slice(7), res);
    if (u.pathname === '/web/notes.json') return notesJson(res);
    if (u.pathname === '/web/festival') {
      const name = p.name || '节日';
      return sendRaw(res, 200, 'text/html; charset=utf-8', htmlPage(name, `<p>${escHtml(name)}：本页面由本地测试服务器生成，用于展示节日详情。</p>`));
    }
    if (PAGES[u.pathname]) return sendRaw(res, 200, 'text/html; charset=utf-8', PAGES[u.pathname]);
    if (u.pathname.startsWith('/nbapi/')) return reply(res, 404, '未知接口');
    sendRaw(res, 404, 'text/plain', 'not found');
  } catch (e) {
    console.error(e);
    if (!res.headersSent) reply(res, 500, '服务器错误: ' + e.message);
  }
});
server.listen(PORT, HOST, () => console.log(`backend stand-in on http://${HOST}:${PORT}`));
