#!/usr/bin/env node
/*
 * Stand-in for an Appium server together with its Android device and the app under test.
 *
 * Started the way java-client's AppiumServiceBuilder starts Appium's main.js:
 *   node main.js --port 4723 [--address 0.0.0.0] [--log FILE] [--log-level L] [--default-capabilities JSON]
 * It speaks the JSON wire protocol under /wd/hub. The app is a screen file named by the session's
 * "app" capability: an XML tree of widgets in the form of an Android UI hierarchy dump (tag = widget
 * class; attributes resource-id, text, content-desc, enabled, displayed, checked, bounds).
 * The widget behaviour: clicking a widget with the attributes step-target (a resource-id) and
 * step (a number) moves that target's text so many places through the target's "values" list
 * (separated by |); a swipe scrolls a list marked scrollable="true". Typing sets a widget's text,
 * clear empties it. Every command goes to the log (--log file and the device's logcat). The
 * screenshot is a blank PNG of the screen's size.
 * As Appium does, the session answers its device's serial as deviceName: the udid asked for, else
 * the stand-in's own, emulator-5554.
 */
'use strict';
const http = require('http');
const fs = require('fs');
const zlib = require('zlib');
const { DOMParser } = require('@xmldom/xmldom');
const xpath = require('xpath');

const args = {};
for (let i = 2; i < process.argv.length; i++) {
	if (!process.argv[i].startsWith('--')) continue;
	const next = process.argv[i + 1];
	args[process.argv[i].slice(2)] = next !== undefined && !next.startsWith('--') ? process.argv[++i] : 'true';
}
const defaultCaps = args['default-capabilities'] ? JSON.parse(args['default-capabilities']) : {};

function log(line) {
	const text = new Date().toISOString() + ' ' + line;
	console.log(text);
	if (args.log) fs.appendFileSync(args.log, text + '\n');
}

class WireError extends Error {
	constructor(status, message) { super(message); this.status = status; }
}
const NO_SUCH_ELEMENT = 7, STALE = 10, UNKNOWN_ERROR = 13, NO_SUCH_SESSION = 6, UNKNOWN_COMMAND = 9, NOT_CREATED = 33;

const sessions = new Map();
let nextSession = 1;

function loadApp(session) {
	const doc = new DOMParser().parseFromString(fs.readFileSync(session.caps.app, 'utf8'), 'text/xml');
	session.doc = doc;
	session.elements = new Map();
	session.ids = new Map();
	const top = xpath.select1('/*/*', doc) || doc.documentElement;
	const r = rect(top);
	session.screen = { width: r.width || 1080, height: r.height || 1920 };
}

function rect(node) {
	const m = /\[(-?\d+),(-?\d+)\]\[(-?\d+),(-?\d+)\]/.exec(node.getAttribute('bounds') || '');
	if (!m) return { x: 0, y: 0, width: 0, height: 0 };
	return { x: +m[1], y: +m[2], width: m[3] - m[1], height: m[4] - m[2] };
}

function idOf(session, node) {
	if (!session.ids.has(node)) {
		const id = String(session.ids.size + 1);
		session.ids.set(node, id);
		session.elements.set(id, node);
	}
	return { ELEMENT: session.ids.get(node) };
}

function describe(node) {
	return node.tagName + (node.getAttribute('resource-id') ? '#' + node.getAttribute('resource-id') : '')
		+ (node.getAttribute('text') ? " '" + node.getAttribute('text') + "'" : '');
}

// The widgets on the screen: a row of a scrollable="true" list is on it only while it overlaps
// the list's bounds.
function widgets(root) {
	return xpath.select('.//*', root).filter(n => xpath.select('ancestor::*[@scrollable="true"]', n).every(list => {
		const r = rect(n), view = rect(list);
		return r.y < view.y + view.height && view.y < r.y + r.height;
	}));
}

// A vertical swipe that starts in a scrollable list moves its rows by the swipe's length, no
// further than its first row's top and its last row's bottom reach.
function scroll(session, from, to) {
	const hit = widgetAt(session, from.x, from.y);
	const list = hit && xpath.select('ancestor-or-self::*[@scrollable="true"]', hit).pop();
	if (!list) return;
	const view = rect(list), rows = xpath.select('.//*', list).map(n => [n, rect(n)]);
	const top = Math.min(...rows.map(([, r]) => r.y)), bottom = Math.max(...rows.map(([, r]) => r.y + r.height));
	const dy = Math.min(view.y - top, Math.max(view.y + view.height - bottom, to.y - from.y));
	for (const [n, r] of rows)
		n.setAttribute('bounds', `[${r.x},${r.y + dy}][${r.x + r.width},${r.y + r.height + dy}]`);
}

function find(session, root, using, value) {
	const all = widgets(root);
	switch (using) {
		case 'id': return all.filter(n => n.getAttribute('resource-id') === value);
		case 'name': return all.filter(n => n.getAttribute('content-desc') === value || n.getAttribute('text') === value);
		case 'class name': return all.filter(n => n.tagName === value);
		case 'xpath':
			try {
				return xpath.select(value, root === session.doc ? session.doc : root).filter(n => n.nodeType === 1);
			} catch (e) {
				throw new WireError(32, 'invalid xpath ' + value);
			}
		default: throw new WireError(UNKNOWN_ERROR, 'unsupported locator strategy ' + using);
	}
}

function element(session, id) {
	const node = session.elements.get(id);
	if (!node) throw new WireError(STALE, 'element ' + id + ' is no longer on the screen');
	return node;
}

function screenSize(session) {
	const { width, height } = session.screen;
	return session.orientation === 'LANDSCAPE' ? { width: height, height: width } : { width, height };
}

function click(session, node) {
	session.device('click ' + describe(node));
	const targetId = node.getAttribute('step-target');
	if (!targetId) return;
	const target = find(session, session.doc, 'id', targetId)[0];
	if (!target) return;
	const values = (target.getAttribute('values') || '').split('|');
	const from = values.indexOf(target.getAttribute('text'));
	const to = values[((from + Number(node.getAttribute('step') || 1)) % values.length + values.length) % values.length];
	session.device(describe(target) + ' now shows ' + to);
	target.setAttribute('text', to);
}

function widgetAt(session, x, y) {
	const hits = widgets(session.doc).filter(n => {
		const r = rect(n);
		return n.getAttribute('displayed') !== 'false' && x >= r.x && y >= r.y && x < r.x + r.width && y < r.y + r.height;
	});
	return hits[hits.length - 1];
}

function point(session, options) {
	if (options.element) {
		const r = rect(element(session, options.element));
		return options.x === undefined ? { x: r.x + Math.floor(r.width / 2), y: r.y + Math.floor(r.height / 2) }
			: { x: r.x + options.x, y: r.y + options.y };
	}
	return { x: options.x, y: options.y };
}

function tapAt(session, p, long) {
	const target = widgetAt(session, p.x, p.y);
	session.device((long ? 'long press' : 'tap') + ' at ' + p.x + ',' + p.y + (target ? ' on ' + describe(target) : ''));
	if (target && !long) click(session, target);
}

function touch(session, actions) {
	let start = null;
	let moved = null;
	let long = false;
	for (const a of actions) {
		const options = a.options || {};
		if (a.action === 'tap') {
			tapAt(session, point(session, options), false);
		} else if (a.action === 'press' || a.action === 'longPress') {
			start = point(session, options);
			long = a.action === 'longPress';
			moved = null;
		} else if (a.action === 'moveTo') {
			moved = point(session, options);
		} else if (a.action === 'release' && start) {
			if (moved) {
				session.device('swipe from ' + start.x + ',' + start.y + ' to ' + moved.x + ',' + moved.y);
				scroll(session, start, moved);
			} else {
				tapAt(session, start, long);
			}
			start = null;
		}
	}
}

const pngCache = new Map();
function blankPng(width, height) {
	const key = width + 'x' + height;
	if (pngCache.has(key)) return pngCache.get(key);
	const chunk = (type, data) => {
		const body = Buffer.concat([Buffer.from(type), data]);
		const out = Buffer.alloc(body.length + 8);
		out.writeUInt32BE(data.length, 0);
		body.copy(out, 4);
		out.writeUInt32BE(zlib.crc32(body), body.length + 4);
		return out;
	};
	const header = Buffer.alloc(13);
	header.writeUInt32BE(width, 0);
	header.writeUInt32BE(height, 4);
	header.set([8, 2, 0, 0, 0], 8);
	const row = Buffer.alloc(1 + width * 3, 255);
	row[0] = 0;
	const raw = Buffer.concat(Array(height).fill(row));
	const png = Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', header),
		chunk('IDAT', zlib.deflateSync(raw)), chunk('IEND', Buffer.alloc(0))]).toString('base64');
	pngCache.set(key, png);
	return png;
}

function deviceTime() {
	const d = new Date();
	const pad = n => String(n).padStart(2, '0');
	const [day, month] = [['Sun', 'Mon', 'Tue', 'Wed', 'Thu', 'Fri', 'Sat'][d.getUTCDay()],
		['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'][d.getUTCMonth()]];
	return `${day} ${month} ${pad(d.getUTCDate())} ${pad(d.getUTCHours())}:${pad(d.getUTCMinutes())}:${pad(d.getUTCSeconds())} UTC ${d.getUTCFullYear()}`;
}

function createSession(body) {
	const caps = Object.assign({}, defaultCaps, body.desiredCapabilities || {});
	if (!caps.app || !fs.existsSync(caps.app)) throw new WireError(NOT_CREATED, 'the app ' + caps.app + ' is not there');
	caps.deviceName = caps.udid || 'emulator-5554';
	const id = 'session-' + nextSession++;
	const session = { id, caps, logcat: [], orientation: 'PORTRAIT' };
	session.device = message => {
		session.logcat.push({ timestamp: Date.now(), level: 'INFO', message });
		log('[device] ' + message);
	};
	loadApp(session);
	sessions.set(id, session);
	session.device('app ' + caps.app + ' started');
	return { sessionId: id, value: caps };
}

// Each route answers the command's value, or a promise of it.
const routes = [
	['GET', /^$/, s => s.caps],
	['DELETE', /^$/, s => { s.device('session ended'); sessions.delete(s.id); return null; }],
	['POST', /^\/timeouts(\/implicit_wait)?$/, () => null],
	['POST', /^\/elements?$/, (s, m, b) => locate(s, m, b, s.doc)],
	['POST', /^\/element\/([^/]+)\/elements?$/, (s, m, b) => locate(s, m, b, element(s, m[1]))],
	['POST', /^\/element\/([^/]+)\/click$/, (s, m) => click(s, element(s, m[1]))],
	['POST', /^\/element\/([^/]+)\/clear$/, (s, m) => setText(s, element(s, m[1]), '')],
	['POST', /^(?:\/appium)?\/element\/([^/]+)\/value$/, (s, m, b) => setText(s, element(s, m[1]), [].concat(b.value).join(''))],
	['GET', /^\/element\/([^/]+)\/text$/, (s, m) => element(s, m[1]).getAttribute('text')],
	['GET', /^\/element\/([^/]+)\/attribute\/(.+)$/, (s, m) => attribute(element(s, m[1]), decodeURIComponent(m[2]))],
	['GET', /^\/element\/([^/]+)\/displayed$/, (s, m) => element(s, m[1]).getAttribute('displayed') !== 'false'],
	['GET', /^\/element\/([^/]+)\/enabled$/, (s, m) => element(s, m[1]).getAttribute('enabled') !== 'false'],
	['GET', /^\/element\/([^/]+)\/location$/, (s, m) => { const r = rect(element(s, m[1])); return { x: r.x, y: r.y }; }],
	['GET', /^\/element\/([^/]+)\/size$/, (s, m) => { const r = rect(element(s, m[1])); return { width: r.width, height: r.height }; }],
	['GET', /^\/screenshot$/, s => { const z = screenSize(s); return blankPng(z.width, z.height); }],
	['GET', /^\/window\/[^/]+\/size$/, s => screenSize(s)],
	['GET', /^\/orientation$/, s => s.orientation],
	['POST', /^\/orientation$/, (s, m, b) => { s.orientation = b.orientation; s.device('rotated to ' + b.orientation); return null; }],
	['POST', /^\/touch\/perform$/, (s, m, b) => touch(s, b.actions)],
	['POST', /^\/touch\/multi\/perform$/, (s, m, b) => b.actions.forEach(chain => touch(s, chain))],
	['POST', /^\/appium\/device\/hide_keyboard$/, s => s.device('keyboard hidden')],
	['POST', /^\/appium\/device\/press_keycode$/, (s, m, b) => s.device('key code ' + b.keycode + ' pressed')],
	['GET', /^\/appium\/device\/system_time$/, () => deviceTime()],
	['POST', /^\/appium\/app\/close$/, s => s.device('app closed')],
	['POST', /^\/appium\/app\/launch$/, s => { loadApp(s); s.device('app launched'); }],
	['POST', /^\/appium\/app\/background$/, (s, m, b) => new Promise(done => {
		s.device('app sent to the background for ' + b.seconds + ' s');
		setTimeout(() => done(s.device('app back in the foreground')), 1000 * (b.seconds || 0));
	})],
	['POST', /^\/back$/, s => s.device('back pressed')],
	['POST', /^\/log$/, (s, m, b) => {
		if (b.type !== 'logcat') return [];
		return s.logcat.splice(0);
	}],
];

function locate(session, m, body, root) {
	const found = find(session, root, body.using, body.value);
	if (m[0].endsWith('elements')) return found.map(n => idOf(session, n));
	if (!found.length) throw new WireError(NO_SUCH_ELEMENT, `no element with ${body.using} '${body.value}'`);
	return idOf(session, found[0]);
}

function setText(session, node, text) {
	node.setAttribute('text', text);
	session.device(text ? 'typed into ' + describe(node) : 'cleared ' + describe(node));
}

function attribute(node, name) {
	const aliases = { name: node.getAttribute('content-desc') || node.getAttribute('text'), value: node.getAttribute('text'),
		contentDescription: node.getAttribute('content-desc'), resourceId: node.getAttribute('resource-id'), className: node.tagName };
	if (name in aliases) return aliases[name] || null;
	const attr = [...Array(node.attributes.length).keys()].map(i => node.attributes[i]).find(a => a.name.toLowerCase() === name.toLowerCase());
	return attr ? attr.value : null;
}

async function handle(req, body) {
	const path = req.url.split('?')[0].replace(/^\/wd\/hub/, '').replace(/\/$/, '');
	if (req.method === 'POST' && path === '/session') return createSession(body);
	if (req.method === 'GET' && path === '/status') return { value: { build: { version: 'device stand-in' } } };
	const m = /^\/session\/([^/]+)(.*)$/.exec(path);
	const session = m && sessions.get(m[1]);
	if (m && !session) throw new WireError(NO_SUCH_SESSION, 'no session ' + m[1]);
	for (const [method, pattern, action] of m ? routes : []) {
		const match = req.method === method && pattern.exec(m[2]);
		if (match) {
			const value = await action(session, match, body);
			return { sessionId: session.id, value: value === undefined ? null : value };
		}
	}
	throw new WireError(UNKNOWN_COMMAND, 'unknown command ' + req.method + ' ' + path);
}

http.createServer((req, res) => {
	let data = '';
	req.on('data', chunk => data += chunk);
	req.on('end', async () => {
		log(req.method + ' ' + req.url + (data ? ' ' + data : ''));
		let answer, code = 200;
		try {
			answer = Object.assign({ status: 0 }, await handle(req, data ? JSON.parse(data) : {}));
		} catch (e) {
			code = e.status === UNKNOWN_COMMAND ? 404 : 500;
			answer = { status: e.status || UNKNOWN_ERROR, value: { message: e.message } };
			log('error: ' + e.message);
		}
		const text = JSON.stringify(answer);
		res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
		res.end(text);
	});
}).listen(Number(args.port || 4723), args.address || '0.0.0.0', () => log('device stand-in listening on ' + (args.port || 4723)));
