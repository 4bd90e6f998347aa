// Shows the age, depth and comment of the point under the pointer beside it.
function showPopup(evt) {
	var dot = getTarget(evt);
	var doc = dot.getOwnerDocument();
	var text = doc.getElementById("CrossplotPopupText");
	text.setAttribute("x", parseFloat(dot.getAttribute("cx")) + 8);
	text.setAttribute("y", parseFloat(dot.getAttribute("cy")) - 8);
	text.getFirstChild().setNodeValue(dot.getAttribute("comment") + " (age " + dot.getAttribute("age")
		+ ", depth " + dot.getAttribute("depth") + ")");
	setShown(doc, "CrossplotPopup", true);
}

function hidePopup(evt) {
	setShown(getTarget(evt).getOwnerDocument(), "CrossplotPopup", false);
}
