// Marks a clicked point as selected (thick red outline) or unmarks it.
function pointClicked(evt) {
	var dot = getTarget(evt);
	var on = dot.getAttribute("selected") != "true";
	dot.setAttribute("selected", on ? "true" : "false");
	dot.setAttribute("stroke", on ? "red" : "black");
}
