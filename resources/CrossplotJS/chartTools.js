// Shows or hides an element of the chart by id.
function setShown(doc, id, shown) {
	doc.getElementById(id).setAttribute("visibility", shown ? "visible" : "hidden");
}
