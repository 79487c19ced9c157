#!/usr/bin/env node
/*
 * Stand-in for the back ends the data connectors talk to, in three parts on one HTTP port:
 *   /fabric/  the vendor's fabric: identity service (user-store login, Okta login and token) and
 *             object services, records kept in memory per object;
 *   /okta/    Okta's sign-in page, which leaves a session cookie;
 *   /sap/     an SAP gateway: logon, paged fetch, create and delete.
 *
 *   node server.js <config.json> [port]
 *
 * The config file gives the users of each part, the fabric app's key and secret, and the first
 * records of each fabric object and SAP service (see sample-services.json).
 */
'use strict';
const http = require('http');
const fs = require('fs');
const crypto = require('crypto');

const [configFile, port = '4100'] = process.argv.slice(2);
const config = JSON.parse(fs.readFileSync(configFile, 'utf8'));
const fabricTokens = new Set();
const oktaSessions = new Map();
const oktaCodes = new Set();
const sapSessions = new Set();
const sapBuffers = new Map();
const random = bytes => crypto.randomBytes(bytes).toString('hex');

function page(title, body) {
	return '<!DOCTYPE html><html><head><title>' + title + '</title></head><body>' + body + '</body></html>';
}

function signInPage(message) {
	return page('Sign In', (message ? '<p id="error">' + message + '</p>' : '')
		+ '<form method="post" action="/okta/signin"><input id="okta-signin-username" name="username" type="text">'
		+ '<input id="okta-signin-password" name="password" type="password">'
		+ '<input id="okta-signin-submit" type="submit" value="Sign In"></form>');
}

function cookie(req, name) {
	const found = (req.headers.cookie || '').split(';').map(c => c.trim().split('=')).find(c => c[0] === name);
	return found && found[1];
}

function claimsToken() {
	const value = random(24);
	fabricTokens.add(value);
	return { claims_token: { value, exp: Date.now() + 3600000 } };
}

function okta(req, url, body) {
	if (url.pathname === '/okta/signin' && req.method === 'GET') return [200, signInPage()];
	if (url.pathname === '/okta/signin' && req.method === 'POST') {
		const form = new URLSearchParams(body);
		if (config.okta.users[form.get('username')] !== form.get('password')) return [200, signInPage('Sign in failed!')];
		const session = random(16);
		oktaSessions.set(session, form.get('username'));
		return [302, '', { 'Set-Cookie': 'okta_session=' + session + '; Path=/', Location: '/okta/home' }];
	}
	if (url.pathname === '/okta/home') return oktaSessions.has(cookie(req, 'okta_session')) ? [200, page('Home', 'Signed in')] : [302, '', { Location: '/okta/signin' }];
	return null;
}

function matches(record, filter) {
	const m = /^(\w+) eq '(.*)'$/.exec(filter || '');
	return !filter || (m && String(record[m[1]]) === m[2]);
}

function fabric(req, url, body) {
	const path = url.pathname.slice('/fabric'.length);
	if (/\/login$/.test(path) && req.method === 'POST') {
		const login = JSON.parse(body || '{}');
		return config.fabric.users[login.userid] === login.password ? [200, claimsToken()] : [401, { message: 'Invalid credentials' }];
	}
	if (/\/login$/.test(path) && url.searchParams.get('provider') === 'okta') {
		// a signed-in Okta session goes back to the app with a one-time code (32 characters here)
		if (!oktaSessions.has(cookie(req, 'okta_session'))) return [302, '', { Location: '/okta/signin' }];
		const code = random(16);
		oktaCodes.add(code);
		return [302, '', { Location: '/fabric/callback?code=' + code + '&state=' + (url.searchParams.get('state') || random(4)) }];
	}
	if (path === '/callback') return [200, page('Signed in', 'You may close this window')];
	if (/\/token$/.test(path) && req.method === 'POST') {
		const code = new URLSearchParams(body).get('code');
		const app = req.headers['x-kony-app-key'] === config.fabric.appKey && req.headers['x-kony-app-secret'] === config.fabric.appSecret;
		if (!app || !oktaCodes.delete(code)) return [401, { message: 'Invalid code or app' }];
		return [200, claimsToken()];
	}
	const object = /^\/services\/data\/v1\/(.+)$/.exec(path);
	if (!object) return null;
	if (!fabricTokens.has(req.headers['x-kony-authorization'])) return [401, { message: 'Not signed in' }];
	const records = config.fabric.objects[object[1]];
	if (!records) return [404, { message: 'No object ' + object[1] }];
	const filter = url.searchParams.get('$filter');
	const given = body ? [].concat(JSON.parse(body).records || JSON.parse(body)) : [];
	if (req.method === 'GET') return [200, { opstatus: 0, records: records.filter(r => matches(r, filter)) }];
	if (req.method === 'POST') {
		given.forEach(r => records.push(Object.assign({ id: String(Math.max(0, ...records.map(x => +x.id || 0)) + 1) }, r)));
		return [201, { opstatus: 0, records: records.slice(-given.length) }];
	}
	const chosen = records.filter(r => given.some(g => String(g.id) === String(r.id)) || (filter && matches(r, filter)));
	if (!chosen.length) return [404, { message: 'No such records' }];
	if (req.method === 'PUT') {
		chosen.forEach(r => Object.assign(r, given.find(g => String(g.id) === String(r.id))));
		return [200, { opstatus: 0, records: chosen }];
	}
	if (req.method === 'DELETE') {
		chosen.forEach(r => records.splice(records.indexOf(r), 1));
		return [200, { opstatus: 0, deleted: chosen.length }];
	}
	return null;
}

function sapPage(service, offset) {
	const set = config.sap.services[service];
	const rest = set.records.slice(offset);
	const headers = {};
	if (rest.length > config.sap.pageSize) {
		const buffer = random(6);
		sapBuffers.set(buffer, { service, offset: offset + config.sap.pageSize });
		headers['KonySAP-Response-Buffer-Id'] = buffer;
		headers['KonySAP-Response-More-Buffers'] = 'true';
	}
	return [200, { entry: { headers, [set.entity]: rest.slice(0, config.sap.pageSize) } }];
}

function sap(req, url, body) {
	const path = url.pathname.slice('/sap/'.length);
	if (path === 'logon') {
		const user = req.headers['konysap-user'];
		if (!user || config.sap.users[user] !== req.headers['konysap-request-password']) return [401, { message: 'Invalid credentials' }];
		const session = random(12);
		sapSessions.add(session);
		return [200, { logon: { user, status: 'success' } }, { 'KonySAP-Session-Key': session }];
	}
	const key = req.headers['konysap-session-key'];
	// "*" posts with the gateway's own service user
	if (!sapSessions.has(key) && !(key === '*' && req.method === 'POST')) return [401, { message: 'No valid session' }];
	const [, service, action] = /^(.*?)(\/delete)?$/.exec(path);
	const set = config.sap.services[service];
	if (!set) return [404, { message: 'No service ' + service }];
	if (req.method === 'GET') {
		const buffer = req.headers['konysap-request-buffer-id'];
		if (buffer && !sapBuffers.has(buffer)) return [404, { message: 'No buffer ' + buffer }];
		const offset = buffer ? sapBuffers.get(buffer).offset : 0;
		sapBuffers.delete(buffer);
		return sapPage(service, offset);
	}
	let record;
	try {
		record = JSON.parse(body);
	} catch (e) {
		return [400, { message: 'The payload is not JSON' }];
	}
	if (!record || record[set.key] === undefined) return [400, { message: 'The payload has no ' + set.key }];
	const at = set.records.findIndex(r => String(r[set.key]) === String(record[set.key]));
	if (action) {
		if (at < 0) return [404, { message: 'No ' + set.entity + ' ' + record[set.key] }];
		set.records.splice(at, 1);
		return [200, { entry: { [set.entity]: [] } }];
	}
	if (at >= 0) return [400, { message: set.entity + ' ' + record[set.key] + ' exists' }];
	set.records.push(record);
	return [201, { entry: { [set.entity]: [record] } }];
}

http.createServer((req, res) => {
	let body = '';
	req.on('data', chunk => body += chunk);
	req.on('end', () => {
		const url = new URL(req.url, 'http://' + req.headers.host);
		let answer;
		try {
			const part = url.pathname.startsWith('/okta/') ? okta : url.pathname.startsWith('/fabric/') ? fabric : url.pathname.startsWith('/sap/') ? sap : null;
			answer = (part && part(req, url, body)) || [404, { message: 'Not found' }];
		} catch (e) {
			answer = [400, { message: e.message }];
		}
		const [status, value, headers = {}] = answer;
		const text = typeof value === 'string' ? value : JSON.stringify(value);
		console.log(new Date().toISOString(), req.method, req.url, status);
		res.writeHead(status, Object.assign({ 'Content-Type': typeof value === 'string' ? 'text/html' : 'application/json' }, headers));
		res.end(text);
	});
}).listen(Number(port), '127.0.0.1', () => console.log('services stand-in listening on ' + port));
