-- Prosody (Debian package) for the app's IM: virtual host im.platform.example, c2s on
-- 5222 with TLS required, PLAIN/SCRAM-SHA-1 over TLS, and the external component
-- nxincomponent.im.platform.example (stubs/server/ImServer.java) on 127.0.0.1:5347.
-- Started by the backend stand-in (stubs.server.Main, from the repository root) as
--   prosody --config stubs/prosody/prosody.cfg.lua -F
-- Everything it writes (data, pid, log, the PEM copy of stubs/server/stub-keystore.p12 that
-- ImServer makes) is under target/prosody/. Accounts are files of mod_auth_internal_plain that
-- ImServer writes for each user of the backend's store.

local cfg = debug.getinfo(1, "S").source:sub(2)
if cfg:sub(1, 1) ~= "/" then cfg = require "lfs".currentdir() .. "/" .. cfg end
local run = os.getenv("STUB_RUN") and (os.getenv("STUB_RUN") .. "/") or (cfg:gsub("stubs/prosody/prosody%.cfg%.lua$", "") .. "target/prosody/")

run_as_root = true -- "the current user", which on CI machines may be root
pidfile = run .. "prosody.pid"
data_path = run .. "data"
log = { info = run .. "prosody.log" }
plugin_paths = { cfg:gsub("prosody%.cfg%.lua$", "") }

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "posix", "offline", "nxin_route" }
modules_disabled = { "s2s" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
component_ports = { 5347 }
component_interface = "127.0.0.1"
c2s_require_encryption = true
authentication = "internal_plain"
storage = "internal"

certificates = run
ssl = { certificate = run .. "im.crt", key = run .. "im.key" }

VirtualHost "im.platform.example"
	nxin_component = "nxincomponent.im.platform.example"

Component "nxincomponent.im.platform.example"
	component_secret = "nxin-stand-in"
	validate_from_addresses = false -- pushes of friend events and broadcasts come from users' JIDs
