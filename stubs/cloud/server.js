#!/usr/bin/env node
/*
 * Stand-in for the vendor's cloud: accounts login, the workspace's app list, app key and secret
 * lookup and sync client code download on the manage portal, the app config (service document),
 * and the cloud and sync health checks. The first two health checks of each server drop the
 * connection (the server isn't accepting yet; a client may resend a dropped GET once), the third
 * answers 503 (starting), later ones 200.
 *
 *   node server.js <data.json> <folder> [port]
 *
 * Serves HTTPS on 127.0.0.1 (port 443 by default) under the names AppCredentials builds for a QA
 * instance. At start it makes, in <folder>: a self-signed certificate for those names (openssl),
 * a trust store of it (truststore.p12, password "changeit", by keytool) and a hosts file mapping
 * the names to 127.0.0.1, for -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore.
 * The data file holds the account (user, password, tenant, environment) and the workspace apps:
 * name, id, key and secret (none when not published), serviceDoc and, for sync apps, syncVersion.
 */
'use strict';
const https = require('https');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { execFileSync } = require('child_process');
const AdmZip = require('adm-zip');

const [dataFile, folder, port = '443'] = process.argv.slice(2);
const data = JSON.parse(fs.readFileSync(dataFile, 'utf8'));
const hosts = {
	accounts: 'accounts.auth.qa-platform.example',
	manage: 'manage.qa-portal.example',
	workspace: data.tenant + '.workspace.qa-platform.example',
	cloud: data.environment + '.qa-konycloud.com',
	sync: data.environment + '.sync.qa-konycloud.com',
};
const names = Object.values(hosts);

fs.mkdirSync(folder, { recursive: true });
const file = name => path.join(folder, name);
execFileSync('openssl', ['req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30', '-subj', '/CN=' + hosts.cloud,
	'-addext', 'subjectAltName=' + names.map(n => 'DNS:' + n).join(','), '-keyout', file('key.pem'), '-out', file('cert.pem')],
{ stdio: 'ignore' });
fs.rmSync(file('truststore.p12'), { force: true });
execFileSync('keytool', ['-importcert', '-noprompt', '-alias', 'cloud', '-file', file('cert.pem'),
	'-keystore', file('truststore.p12'), '-storetype', 'PKCS12', '-storepass', 'changeit'], { stdio: 'ignore' });
fs.writeFileSync(file('hosts'), '127.0.0.1 ' + names.join(' ') + '\n');

const claimsTokens = new Set();
const manageTokens = new Set();
const healthChecks = new Map();
const token = () => crypto.randomBytes(16).toString('hex');

function appById(id) {
	return data.apps.find(a => a.id === id);
}

function serviceDoc(app) {
	return Object.assign({}, app.serviceDoc, { name: app.name, baseId: app.id });
}

function syncClientCode(app) {
	const zip = new AdmZip();
	const scopes = 'konysyncscopes = {\n\t"Version": "' + app.syncVersion + '",\n\t"AppName": "' + app.name + '"\n};\n';
	zip.addFile('KonySyncScopes.js', Buffer.from(scopes));
	return zip.toBuffer();
}

// Each route answers [status, JSON value or Buffer], or null to drop the connection.
function route(host, method, url, headers, body) {
	const auth = headers['x-kony-authorization'];
	const apps = /^\/api\/v1\/environments\/([^/]+)\/apps\/([^/]+)\/(keys|sync\/clientcode)$/.exec(url.pathname);
	if (host === hosts.accounts && method === 'POST' && url.pathname === '/login') {
		if (body.userid !== data.user || body.password !== data.password) return [401, { message: 'Invalid credentials' }];
		const claims = token();
		claimsTokens.add(claims);
		return [200, { claims_token: { value: claims, exp: Date.now() + 3600000 } }];
	}
	if (host === hosts.workspace && method === 'GET' && url.pathname === '/api/v1/ws/apps') {
		if (!claimsTokens.has(auth)) return [401, { message: 'Not signed in' }];
		return [200, { apps: data.apps.map(a => ({ name: a.name, id: a.id })) }];
	}
	if (host === hosts.manage && method === 'POST' && url.pathname === '/api/v1/token') {
		if (!claimsTokens.has(auth)) return [401, { message: 'Not signed in' }];
		const manage = token();
		manageTokens.add(manage);
		return [200, { token: manage }];
	}
	if (host === hosts.manage && method === 'GET' && apps) {
		const app = appById(apps[2]);
		if (!manageTokens.has(auth)) return [401, { message: 'Not signed in' }];
		if (apps[1] !== data.environment || !app) return [404, { message: 'No app ' + apps[2] + ' in ' + apps[1] }];
		if (apps[3] === 'keys') {
			return [200, app.key ? { key: app.key, secret: app.secret, appconfigUrl: 'https://' + hosts.cloud + '/authService/100000002/appconfig' }
				: { key: '', secret: '', appconfigUrl: '' }];
		}
		if (!app.syncVersion) return [404, { message: app.name + ' is not a sync app' }];
		return [200, syncClientCode(app)];
	}
	// a free cloud serves the sync health check on the cloud's own host
	if ((host === hosts.cloud && url.pathname === '/admin/healthcheck') || ((host === hosts.sync || host === hosts.cloud)
			&& url.pathname === '/syncservice/rest/healthcheck')) {
		const checks = (healthChecks.get(host + url.pathname) || 0) + 1;
		healthChecks.set(host + url.pathname, checks);
		if (checks <= 2) return null;
		return checks === 3 ? [503, { status: 'starting' }] : [200, { status: 'ok' }];
	}
	if (host === hosts.cloud && method === 'POST' && url.pathname === '/authService/100000002/appconfig') {
		const app = data.apps.find(a => a.key && a.key === headers['x-kony-app-key'] && a.secret === headers['x-kony-app-secret']);
		return app ? [200, serviceDoc(app)] : [401, { message: 'Invalid app key or secret' }];
	}
	return [404, { message: 'Not found: ' + method + ' ' + host + url.pathname }];
}

https.createServer({ key: fs.readFileSync(file('key.pem')), cert: fs.readFileSync(file('cert.pem')) }, (req, res) => {
	let text = '';
	req.on('data', chunk => text += chunk);
	req.on('end', () => {
		const host = (req.headers.host || '').split(':')[0];
		let body = {};
		try {
			body = text ? JSON.parse(text) : {};
		} catch (e) {
			// not JSON: no fields
		}
		const answer = route(host, req.method, new URL(req.url, 'https://' + host), req.headers, body);
		if (!answer) {
			console.log(new Date().toISOString(), req.method, host + req.url, 'connection dropped');
			return req.socket.destroy();
		}
		const [status, value] = answer;
		console.log(new Date().toISOString(), req.method, host + req.url, status);
		const payload = Buffer.isBuffer(value) ? value : Buffer.from(JSON.stringify(value));
		res.writeHead(status, { 'Content-Type': Buffer.isBuffer(value) ? 'application/zip' : 'application/json', 'Content-Length': payload.length });
		res.end(payload);
	});
}).listen(Number(port), '127.0.0.1', () => console.log('cloud stand-in listening on ' + port + ' for ' + names.join(' ')));
