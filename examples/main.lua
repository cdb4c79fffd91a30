-- The game's main Lua file, as the engine runs it (README: the start, -Dlove.main=examples/main.lua).
-- One section per plugin: it requires the plugin, calls its functions with a few values, once with a
-- mistake that the plugin checks, and prints what comes back and each callback.

-- try(label, f, ...) calls f and prints its results, or the error that it raised.
local function try(label, f, ...)
  local results = table.pack(pcall(f, ...))
  if results.n == 1 then
    print(label, "-> ok")
  elseif results[1] then
    print(label, "->", select(2, table.unpack(results, 1, results.n)))
  else
    print(label, "-> error:", results[2])
  end
end

-- show(value): a value as text, tables one level deep.
local function show(value)
  if type(value) ~= "table" then
    return tostring(value)
  end
  local fields = {}
  for k, v in pairs(value) do
    fields[#fields + 1] = tostring(k) .. "=" .. tostring(v)
  end
  table.sort(fields)
  return "{" .. table.concat(fields, ", ") .. "}"
end

-- callback(label) makes a Lua callback that prints its arguments.
local function callback(label)
  return function(...)
    local args = { ... }
    for i = 1, select("#", ...) do
      args[i] = show(args[i])
    end
    print(label, "callback:", table.concat(args, ", "))
  end
end

-- Events (runtime events, push data) reach the game here.
function love.runtimeevent(event)
  print("event:", show(event))
end

-- plugin.tpnactivityindicator
local indicator = require "plugin.tpnactivityindicator"
try("tpnactivityindicator.setActivityIndicator(true)", indicator.setActivityIndicator, true)
try("tpnactivityindicator.setActivityIndicator(false)", indicator.setActivityIndicator, false)

-- plugin.tpngoogleiap (its store knows the products of the setting billing.products; a purchase ends unpaid)
local iap = require "plugin.tpngoogleiap"
local function store(label)
  return function(event)
    print("tpngoogleiap " .. label .. " callback:", show(event.transaction or event.transactions or event))
  end
end
local function products(label)
  return function(event)
    for _, product in ipairs(event.products or {}) do
      print("tpngoogleiap " .. label .. ":", show(product))
    end
  end
end
try("tpngoogleiap.init", iap.init, store("purchase"), store("restore"), store("pending transactions"), store("pending subscriptions"))
try("tpngoogleiap.loadIAPProducts()", iap.loadIAPProducts)
try("tpngoogleiap.loadIAPProducts({coins_100, no_ads})", iap.loadIAPProducts, { "coins_100", "no_ads" }, function(event)
  products("product")(event)
  try("tpngoogleiap.purchase(coins_100)", iap.purchase, "coins_100")
  try("tpngoogleiap.restore", iap.restore)
  try("tpngoogleiap.checkPendingTransactions", iap.checkPendingTransactions)
  try("tpngoogleiap.loadSubscriptionProducts({vip_monthly})", iap.loadSubscriptionProducts, { "vip_monthly" }, products("subscription"))
end)

-- plugin.tpnapplovin (its SDK stand-in fills every load; a shown full-screen ad is displayed, pays its revenue and closes)
local applovin = require "plugin.tpnapplovin"
local shown = {}
-- showOnce(kind, showAd): an availability callback that shows the ad the first time it is available.
local function showOnce(kind, showAd)
  return function(location, available)
    print("tpnapplovin " .. kind .. " availability callback:", location, available)
    if available and not shown[kind] then
      shown[kind] = true
      try("tpnapplovin show " .. kind .. "(" .. location .. ", -1)", showAd, location, -1)
    end
  end
end
applovin.registerRevenueReport(function(details)
  print("tpnapplovin revenue callback:", show(details))
end)
applovin.registerInterstitialAvailabilityChanged(function(location, available)
  if available then try("tpnapplovin.hasInterstitialReady(" .. location .. ")", applovin.hasInterstitialReady, location) end
  showOnce("interstitial", applovin.showInterstitial)(location, available)
end)
-- One full-screen ad at a time: the rewarded ad is cached when the interstitial closes, the app-open ad when it closes.
applovin.registerInterstitialClosed(function(location)
  print("tpnapplovin interstitial closed callback:", location)
  try("tpnapplovin.cacheIncentivized(rewarded_main)", applovin.cacheIncentivized, "rewarded_main")
end)
applovin.registerIncentivizedAvailabilityChanged(showOnce("rewarded", applovin.showIncentivized))
applovin.registerIncentivizedClosed(function(location, rewarded)
  print("tpnapplovin rewarded closed callback:", location, rewarded)
  try("tpnapplovin.cacheAppOpen(appopen_main)", applovin.cacheAppOpen, "appopen_main")
end)
-- The banner's availability callback hears of it again once it is on screen; then it is destroyed.
local showBannerOnce = showOnce("banner", applovin.showBanner)
applovin.registerBannerAvailabilityChanged(function(location, available)
  local onScreen = shown.banner
  showBannerOnce(location, available)
  if available and onScreen then try("tpnapplovin.destroyBanner", applovin.destroyBanner) end
end)
applovin.registerBannerClosedCallback(callback("tpnapplovin banner closed"))
applovin.registerAppOpenAvailabilityChanged(showOnce("app-open", applovin.showAppOpen))
applovin.registerAppOpenClosed(callback("tpnapplovin app-open closed"))
applovin.registerApplicationEventTriggered(callback("tpnapplovin application event"))
try("tpnapplovin.cacheInterstitial(inter_main) before init", applovin.cacheInterstitial, "inter_main")
try("tpnapplovin.init", applovin.init, { hasUserConsent = true, isGDPRApplies = false })
try("tpnapplovin.setIsAgeRestrict(false)", applovin.setIsAgeRestrict, false)
try("tpnapplovin.setMutedAudio(true)", applovin.setMutedAudio, true)
try("tpnapplovin.enableCreativeDebugger(true)", applovin.enableCreativeDebugger, true)
try("tpnapplovin.showMediationDebugger", applovin.showMediationDebugger)
try("tpnapplovin.addSegmentTargeting({genre = horror})", applovin.addSegmentTargeting, { genre = "horror" })
try("tpnapplovin.addSegmentTargeting()", applovin.addSegmentTargeting)
try("tpnapplovin.setInterstitialScreen(menu)", applovin.setInterstitialScreen, "menu")
try("tpnapplovin.setRewardedScreen(shop)", applovin.setRewardedScreen, "shop")
try("tpnapplovin.cacheInterstitial(inter_main)", applovin.cacheInterstitial, "inter_main")
try("tpnapplovin.cacheBanner(banner_main)", applovin.cacheBanner, "banner_main")

-- plugin.tpnloomit (its SDK's backend stand-in answers init with the file of the setting xmediator.config,
-- e.g. examples/xmediator-config.json: a placement listed there fills, one not listed does not; a shown ad
-- pays its revenue and closes)
local loomit = require "plugin.tpnloomit"
local loomitShown = {}
-- showLoomitOnce(kind, showAd): an availability callback that shows the ad the first time it is available.
local function showLoomitOnce(kind, showAd)
  return function(location, available)
    print("tpnloomit " .. kind .. " availability callback:", location, available)
    if available and not loomitShown[kind] then
      loomitShown[kind] = true
      try("tpnloomit show " .. kind .. "(" .. location .. ")", showAd, location)
    end
  end
end
loomit.registerRevenueReport(callback("tpnloomit revenue"))
loomit.registerInterstitialAvailabilityChanged(showLoomitOnce("interstitial", loomit.showInterstitial))
loomit.registerInterstitialClosed(callback("tpnloomit interstitial closed"))
loomit.registerIncentivizedAvailabilityChanged(showLoomitOnce("rewarded", loomit.showIncentivized))
loomit.registerIncentivizedClosed(callback("tpnloomit rewarded closed"))
loomit.registerAppOpenAvailabilityChanged(showLoomitOnce("app-open", loomit.showAppOpen))
loomit.registerAppOpenClosed(callback("tpnloomit app-open closed"))
try("tpnloomit.setInterstitialScreen(menu)", loomit.setInterstitialScreen, "menu")
try("tpnloomit.setRewardedScreen(shop)", loomit.setRewardedScreen, "shop")
try("tpnloomit.setAppOpenScreen(splash)", loomit.setAppOpenScreen, "splash")
try("tpnloomit.setRewardedScreen()", loomit.setRewardedScreen)
try("tpnloomit.cacheInterstitial(interstitial_main) before init", loomit.cacheInterstitial, "interstitial_main")
try("tpnloomit.init", loomit.init, { appKey = "example-app-key", hasUserConsent = true, isAgeRestrict = false,
  hasDebugTools = true, firebaseUserId = "player-1" })
try("tpnloomit.cacheIncentivized(rewarded_main)", loomit.cacheIncentivized, "rewarded_main")
try("tpnloomit.cacheAppOpen(appopen_main)", loomit.cacheAppOpen, "appopen_main")
try("tpnloomit.cacheInterstitial(unlisted)", loomit.cacheInterstitial, "unlisted")
try("tpnloomit.showMediationDebugger", loomit.showMediationDebugger)

-- plugin.firebase_analytics (its stand-in logs each event with the user id and properties to logcat)
local analytics = require "plugin.firebase_analytics"
try("firebase_analytics.init", analytics.init)
try("firebase_analytics.setUserId(player-1)", analytics.setUserId, "player-1")
try("firebase_analytics.setUserProperty(outfit, neon)", analytics.setUserProperty, "outfit", "neon")
try("firebase_analytics.logEvent(video_posted, {views = 1200, topic = cooking})", analytics.logEvent, "video_posted", { views = 1200, topic = "cooking" })
try("firebase_analytics.logEvent(video_posted)", analytics.logEvent, "video_posted")
try("firebase_analytics.setUserProperty(outfit, nil)", analytics.setUserProperty, "outfit", nil)
try("firebase_analytics.setScreenName(studio)", analytics.setScreenName, "studio")
try("firebase_analytics.getInstanceId", analytics.getInstanceId, callback("firebase_analytics getInstanceId"))

-- plugin.firebase_remote_config (a fetch reads the "remoteConfig" values of the setting firebase.config's file)
local remoteConfig = require "plugin.firebase_remote_config"
try("firebase_remote_config.init", remoteConfig.init)
try("firebase_remote_config.setDeveloperMode", remoteConfig.setDeveloperMode)
try("firebase_remote_config.fetch", remoteConfig.fetch, callback("firebase_remote_config fetch"))
try("firebase_remote_config.activateFetched", remoteConfig.activateFetched, callback("firebase_remote_config activateFetched"))
try("firebase_remote_config.getString(welcome_message)", remoteConfig.getString, "welcome_message")
try("firebase_remote_config.getNumber(coins_per_video)", remoteConfig.getNumber, "coins_per_video")
try("firebase_remote_config.getBoolean(double_xp_weekend)", remoteConfig.getBoolean, "double_xp_weekend")
try("firebase_remote_config.getString(not_in_the_project)", remoteConfig.getString, "not_in_the_project")
try("firebase_remote_config.getNumber()", remoteConfig.getNumber)
try("firebase_remote_config.init", remoteConfig.init)

-- plugin.firebase_inappmessaging (its campaigns are the "inAppMessages" of the setting firebase.config's file;
-- an analytics event triggers them; a message with an action is followed, one without is closed)
local inAppMessaging = require "plugin.firebase_inappmessaging"
try("firebase_inappmessaging.init", inAppMessaging.init)
try("firebase_inappmessaging.registerClicked(shop)", inAppMessaging.registerClicked, "shop")
inAppMessaging.registerClicked(callback("firebase_inappmessaging clicked"))
inAppMessaging.registerDismissed(callback("firebase_inappmessaging dismissed"))
inAppMessaging.registerDisplayedError(callback("firebase_inappmessaging display error"))
inAppMessaging.registerImpression(callback("firebase_inappmessaging impression"))
try("firebase_analytics.logEvent(level_up, {level = 5})", analytics.logEvent, "level_up", { level = 5 })
try("firebase_analytics.logEvent(shop_open, {})", analytics.logEvent, "shop_open", {})
try("firebase_analytics.logEvent(daily_bonus, {day = 3})", analytics.logEvent, "daily_bonus", { day = 3 })

-- plugin.tpngdpr (consent is asked in the EEA and the UK, by the device's country; the consent form's user consents)
local gdpr = require "plugin.tpngdpr"
try("tpngdpr.resetConsent", gdpr.resetConsent)
try("tpngdpr.setDeviceGeography(1, false)", gdpr.setDeviceGeography, 1, false)
try("tpngdpr.init", gdpr.init, callback("tpngdpr consent"), callback("tpngdpr ready"), false)
try("tpngdpr.shouldShowPrivacyPolicyButton", gdpr.shouldShowPrivacyPolicyButton)
try("tpngdpr.getConsentString(IABTCF_TCString)", gdpr.getConsentString, "IABTCF_TCString")
try("tpngdpr.getConsentString()", gdpr.getConsentString)
try("tpngdpr.showPrivacyPolicyPopup", gdpr.showPrivacyPolicyPopup)
