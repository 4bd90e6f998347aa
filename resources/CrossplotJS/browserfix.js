// The element an event happened on.
function getTarget(evt) {
	return evt.getTarget();
}
