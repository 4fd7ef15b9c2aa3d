// Stand-in for the HTML5+ runtime's plug-in base class (io.dcloud), a host that can't be had here.
// A feature is an object whose public methods (IWebview, JSONArray) the page calls by name through
// plus.bridge.exec; PlusWebview finds them by reflection. Nothing else of the runtime is here.
package io.dcloud.common.DHInterface;

public class StandardFeature {
}
