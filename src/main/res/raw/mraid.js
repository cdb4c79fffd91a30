// MRAID 2.0, the page side of com.renriria.sdk: the mraid object an ad calls, and window.mraidbridge,
// which the SDK calls. Each command goes to the SDK as mraid://<command>?<params>, one at a time:
// the next is sent when the SDK answers nativeCallComplete (or notifyErrorEvent) for the one in flight.
(function () {
    var mraid = window.mraid = {};
    var bridge = window.mraidbridge = {};

    var state = 'loading';
    var placementType = 'inline';
    var viewable = false;
    var screenSize = {width: 0, height: 0};
    var maxSize = {width: 0, height: 0};
    var defaultPosition = {x: 0, y: 0, width: 0, height: 0};
    var currentPosition = {x: 0, y: 0, width: 0, height: 0};
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var listeners = {};
    var queue = [];
    var inFlight = false;

    function send(command, params) {
        var query = [];
        for (var key in params) {
            if (params[key] !== undefined && params[key] !== null) {
                query.push(key + '=' + encodeURIComponent(params[key]));
            }
        }
        var call = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
        if (inFlight) {
            queue.push(call);
        } else {
            inFlight = true;
            window.location = call;
        }
    }

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(null, args);
        }
    }

    // SDK -> page
    bridge.nativeCallComplete = function (command) {
        if (queue.length === 0) {
            inFlight = false;
        } else {
            window.location = queue.shift();
        }
    };
    bridge.notifyErrorEvent = function (message, action) {
        fire('error', [message, action]);
        bridge.nativeCallComplete(action);
    };
    bridge.notifyReadyEvent = function () {
        fire('ready', []);
    };
    bridge.notifySizeChangeEvent = function (width, height) {
        fire('sizeChange', [width, height]);
    };
    bridge.setCurrentPosition = function (x, y, width, height) {
        currentPosition = {x: x, y: y, width: width, height: height};
    };
    bridge.setDefaultPosition = function (x, y, width, height) {
        defaultPosition = {x: x, y: y, width: width, height: height};
    };
    bridge.setScreenSize = function (width, height) {
        screenSize = {width: width, height: height};
    };
    bridge.setMaxSize = function (width, height) {
        maxSize = {width: width, height: height};
    };
    bridge.setPlacementType = function (type) {
        placementType = type;
    };
    bridge.setState = function (value) {
        if (state !== value) {
            state = value;
            fire('stateChange', [state]);
        }
    };
    bridge.setIsViewable = function (value) {
        if (viewable !== value) {
            viewable = value;
            fire('viewableChange', [viewable]);
        }
    };

    // ad -> SDK
    mraid.getVersion = function () { return '2.0'; };
    mraid.supports = function (feature) { return false; };
    mraid.addEventListener = function (event, listener) {
        (listeners[event] = listeners[event] || []).push(listener);
    };
    mraid.removeEventListener = function (event, listener) {
        var list = listeners[event] || [];
        for (var i = list.length - 1; i >= 0; i--) {
            if (!listener || list[i] === listener) {
                list.splice(i, 1);
            }
        }
    };
    mraid.getState = function () { return state; };
    mraid.getPlacementType = function () { return placementType; };
    mraid.isViewable = function () { return viewable; };
    mraid.getScreenSize = function () { return screenSize; };
    mraid.getMaxSize = function () { return maxSize; };
    mraid.getDefaultPosition = function () { return defaultPosition; };
    mraid.getCurrentPosition = function () { return currentPosition; };
    mraid.getExpandProperties = function () { return expandProperties; };
    mraid.setExpandProperties = function (properties) {
        for (var key in properties) {
            expandProperties[key] = properties[key];
        }
    };
    mraid.useCustomClose = function (value) {
        expandProperties.useCustomClose = value;
        send('usecustomclose', {shouldUseCustomClose: value});
    };
    mraid.close = function () { send('close'); };
    mraid.open = function (url) { send('open', {url: url}); };
    mraid.expand = function (url) {
        send('expand', {shouldUseCustomClose: expandProperties.useCustomClose, url: url});
    };
    mraid.playVideo = function (url) { send('playVideo', {url: url}); };
    mraid.storePicture = function (url) { send('storePicture', {url: url}); };
    mraid.createCalendarEvent = function (event) { send('createCalendarEvent', {eventJSON: JSON.stringify(event)}); };
}());
