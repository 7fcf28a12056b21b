-- Routing for the nxincomponent stand-in (stubs/server/ImServer.java): messages for a bare JID of
-- this host that is no account (nxincomponent@host: receipts and broadcasts; paN@host: public
-- accounts) go to the component as they are, and the component gets a copy of each 1:1 chat
-- message a user sends, so that it can acknowledge it to the sender.
local st = require "util.stanza";
local jid_split = require "util.jid".split;
local user_exists = require "core.usermanager".user_exists;
local component = module:get_option_string("nxin_component");

local function to_component(stanza, origin)
	local c = prosody.hosts[component];
	return c and c.events.fire_event("message/bare", { origin = origin, stanza = stanza });
end

module:hook("message/bare", function (event)
	local node, host = jid_split(event.stanza.attr.to);
	if node and not user_exists(node, host) then
		return to_component(event.stanza, event.origin);
	end
end, 10);

local function copy(event)
	local stanza = event.stanza;
	if stanza.attr.type == "chat" and stanza:get_child_text("body") == "1" then
		to_component(st.clone(stanza), event.origin);
	end
end
module:hook("pre-message/bare", copy);
module:hook("pre-message/full", copy);
