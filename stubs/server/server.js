// Stand-in for the app's backend, which cannot be had here. Written from the app's callers only
// (app/account/ui/*Task, app/note/reminder/{FolderSyncer,NoteSyncer}, app/core/*Task).
// One plain Node.js server (no packages) serves both hosts: the API host (/nbapi/*) and the
// static host (/web/*). Accounts, folders and notes live in memory; uploaded files are saved in
// the temp dir's stub-uploads-PORT and served back under /files/<name>. SMS codes are printed on
// this console.
//
// Start: node stubs/server/server.js PORT
'use strict';
const http = require('http');
const https = require('https');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const os = require('os');

const PORT = Number(process.argv[2] || 8080);
const HOST = '127.0.0.1';
const DATA_FILE = path.join(__dirname, 'data.json');
const UPLOAD_DIR = path.join(os.tmpdir(), 'stub-uploads-' + PORT);
const NOTE_PAGE = 20; // notes per recordsyn reply; the app loops while body.more is true
fs.mkdirSync(UPLOAD_DIR, { recursive: true });

// ---------- in-memory state ----------
const accounts = new Map(); // uid -> {uid, phone, nick, icon, sex, recordpwd, folders: Map, notes: Map}
const uidByPhone = new Map();
const codes = new Map(); // phone -> code
let lastSeq = Date.now(); // change counter shared by all accounts; doubles as the sync "ts"
const nextSeq = () => (lastSeq = Math.max(lastSeq + 1, Date.now()));
const newSid = () => crypto.randomBytes(12).toString('hex'); // hex only: the app matches sids with LIKE

// ---------- helpers ----------
function reply(res, status, desc, body) {
  const buf = Buffer.from(JSON.stringify({ status, desc, body }));
  res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': buf.length });
  res.end(buf);
}
function sendRaw(res, code, type, data) {
  const buf = Buffer.from(data);
  res.writeHead(code, { 'Content-Type': type, 'Content-Length': buf.length });
  res.end(buf);
}
const escHtml = (s) => String(s).replace(/[&<>"']/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' }[c]));
function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}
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
  if (!codes.has(phone) || String(code || '').trim() !== codes.get(phone)) return '验证码错误';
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
  const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
  codes.set(phone, code);
  console.log(`SMS code for ${phone}: ${code}`);
  reply(res, 200, '验证码已发送');
}
function login(p, res) {
  const phone = (p.phone || '').trim();
  const err = checkCode(phone, p.code);
  if (err) return reply(res, 403, err);
  let a = accounts.get(uidByPhone.get(phone));
  if (!a) {
    const uid = String(crypto.randomInt(100000000, 1000000000));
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
  if ('nick' in p) a.nick = p.nick;
  if ('icon' in p) a.icon = p.icon;
  if ('sex' in p) a.sex = Number(p.sex);
  if ('recordpwd' in p) a.recordpwd = p.recordpwd;
  reply(res, 200, '修改成功', accountBody(a));
}
function deleteUser(p, res) {
  const a = needAccount(p, res); if (!a) return;
  accounts.delete(a.uid); uidByPhone.delete(a.phone); codes.delete(a.phone);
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
        return reply(res, 200, 'ok', { url: `http://${req.headers.host}/files/${name}` });
      }
    }
    pos = next;
  }
  reply(res, 400, '没有找到上传文件');
}
const MIME = { jpg: 'image/jpeg', jpeg: 'image/jpeg', png: 'image/png', gif: 'image/gif', webp: 'image/webp' };
function serveFile(name, res) {
  fs.readFile(path.join(UPLOAD_DIR, path.basename(name)), (err, data) => {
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
  if (r.flag === 7) return { sid: r.sid, flag: 7 };
  const o = { sid: r.sid, flag: r.flag };
  for (const k of Object.keys(FIELDS[kind])) o[k] = r[k];
  return o;
}
function sync(kind, p, res) {
  const a = needAccount(p, res); if (!a) return;
  const items = JSON.parse(p.data || '[]');
  const table = a[kind];
  const result = [], written = new Set();
  for (const it of items) {
    const flag = Number(it.flag) || 5;
    let sid = it.sid == null ? '' : String(it.sid);
    const tag = it.tag == null ? '' : String(it.tag);
    const cur = sid ? table.get(sid) : undefined;
    if (flag === 7) { // delete: keep a tombstone so other installs learn of it
      if (!sid) continue;
      if (cur && cur.flag !== 7) { table.set(sid, { sid, flag: 7, seq: nextSeq() }); written.add(sid); }
      result.push({ sid, flag: 7 });
      continue;
    }
    if (!sid) sid = newSid();
    const row = { sid, flag: cur && cur.flag !== 7 ? 6 : 5, seq: nextSeq() };
    for (const [k, t] of Object.entries(FIELDS[kind])) row[k] = coerce(it[k], t);
    table.set(sid, row); written.add(sid);
    result.push(flag === 5 && tag ? { sid, flag: 5, tag } : { sid, flag: 6 });
  }
  const since = Number(p.ts) || 0;
  let rows = [...table.values()]
    .filter((r) => r.seq > since && !written.has(r.sid) && !(since === 0 && r.flag === 7))
    .sort((x, y) => x.seq - y.seq);
  const page = kind === 'notes' ? NOTE_PAGE : Infinity;
  const more = rows.length > page;
  if (more) rows = rows.slice(0, page);
  const ts = more ? rows[rows.length - 1].seq : lastSeq;
  const body = { result, syn: rows.map((r) => synRow(r, kind)), ts };
  if (kind === 'notes') body.more = more;
  console.log(`${kind} sync uid=${a.uid}: ${items.length} in, ${body.syn.length} out${more ? ' (more)' : ''}`);
  reply(res, 200, 'ok', body);
}

// ---------- link import ----------
function fetchUrl(url, hops = 3) {
  return new Promise((resolve, reject) => {
    let u;
    try { u = new URL(url); } catch (e) { return reject(new Error('bad url')); }
    if (!/^https?:$/.test(u.protocol)) return reject(new Error('only http/https'));
    const req = (u.protocol === 'https:' ? https : http).get(u, { timeout: 10000 }, (r) => {
      if (r.statusCode >= 300 && r.statusCode < 400 && r.headers.location) {
        r.resume();
        if (hops <= 0) return reject(new Error('too many redirects'));
        return resolve(fetchUrl(new URL(r.headers.location, u).href, hops - 1));
      }
      if (r.statusCode !== 200) { r.resume(); return reject(new Error('HTTP ' + r.statusCode)); }
      const chunks = [];
      r.on('data', (c) => chunks.push(c));
      r.on('end', () => resolve({ url: u.href, headers: r.headers, buf: Buffer.concat(chunks) }));
      r.on('error', reject);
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
async function htmlContent(p, res) {
  const link = (/https?:\/\/[^\s"'<>]+/i.exec(p.link || '') || [])[0];
  if (!link) return reply(res, 400, '链接无效');
  let page, html;
  try { page = await fetchUrl(link); html = decodePage(page); } catch (e) {
    return reply(res, 502, '网页获取失败: ' + e.message);
  }
  const clean = (s) => decodeEnt(s.replace(/<[^>]*>/g, ' ')).replace(/\s+/g, ' ').trim();
  const title = clean((/<title[^>]*>([\s\S]*?)<\/title>/i.exec(html) || [])[1] || '');
  let part = html.replace(/<!--[\s\S]*?-->/g, '')
    .replace(/<(script|style|noscript|svg|iframe|template|head|title|nav|footer|aside|form|button|select)\b[\s\S]*?<\/\1\s*>/gi, ' ');
  const imgs = [];
  part = part.replace(/<img\b[^>]*>/gi, (tag) => {
    const src = attr(tag, 'src');
    if (!src || /^data:/i.test(src)) return ' ';
    let abs; try { abs = new URL(src, page.url).href; } catch (e) { return ' '; }
    imgs.push({ type: 1, pic: abs, size: { w: parseInt(attr(tag, 'width'), 10) || 0, h: parseInt(attr(tag, 'height'), 10) || 0 } });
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
    if (img) { list.push(imgs[Number(img[1])]); continue; }
    const bold = line.includes('\u0002'), gravity = line.includes('\u0003') ? 1 : line.includes('\u0004') ? 2 : 0;
    const text = clean(line.replace(/[\u0002-\u0004]/g, ''));
    if (text) list.push({ type: 0, text, font: { color: bold ? '#000000' : '#333333', bold: bold ? 1 : 0, gravity } });
  }
  reply(res, 200, 'ok', { title, list });
}

// ---------- daily picture, holiday config, static pages ----------
function dailyShow(p, res) {
  const shows = loadData().daily_show || [];
  if (!shows.length) return reply(res, 200, 'ok', {});
  reply(res, 200, 'ok', { daily_show: shows[Math.floor(Date.now() / 86400000) % shows.length] });
}
function notesJson(res) {
  const h = loadData().holiday || {};
  sendRaw(res, 200, 'application/json; charset=utf-8', JSON.stringify({ holiday: 1, t: h.t, days: h.days }));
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
  '/nbapi/updateuserinfo': updateUserInfo, '/nbapi/deleteuser': deleteUser, '/nbapi/gethtmlcontent': htmlContent, '/nbapi/todaytfplan': dailyShow,
  '/nbapi/foldersyn': (p, res) => sync('folders', p, res), '/nbapi/recordsyn': (p, res) => sync('notes', p, res) };

const server = http.createServer(async (req, res) => {
  const u = new URL(req.url, 'http://x');
  const p = Object.fromEntries(u.searchParams);
  try {
    const isUpload = u.pathname === '/nbapi/uploadfile';
    const buf = req.method === 'POST' ? await readBody(req) : Buffer.alloc(0);
    if (!isUpload && /x-www-form-urlencoded/i.test(req.headers['content-type'] || '')) Object.assign(p, Object.fromEntries(new URLSearchParams(buf.toString('utf8'))));
    console.log(`${req.method} ${u.pathname} uid=${p.uid || '-'}`);
    if (isUpload) return upload(req, p, buf, res);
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
