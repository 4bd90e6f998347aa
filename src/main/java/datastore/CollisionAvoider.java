package datastore;

import gui.StringWrappingInfo;

import java.util.Collections;
import java.util.Vector;

/**
 * Places the labels of a column of stacked blocks (pixel positions relative to the drawing area)
 * so that each block is tall enough for its label: pack() moves the calculated top/base of the
 * blocks as little as possible (least squares) while no two blocks overlap and all stay inside
 * the area.
 */
public class CollisionAvoider {

	public static class Node implements java.util.Comparator<Node> {
		public Datapoint dp;
		public double origTop, origBase;
		public double origTopAge, origBaseAge;
		public double calcTop, calcBase;
		public StringWrappingInfo swi;
		public double ageLabelHeight = 0;
		public Vector<Node> mergedNodes = new Vector<Node>();

		public Node() {
		}

		public double getCalcHeight() {
			return calcBase - calcTop;
		}

		/** Orders nodes from top to bottom. */
		public int compare(Node a, Node b) {
			if (a.origTop != b.origTop) return a.origTop < b.origTop ? -1 : 1;
			if (a.origBase != b.origBase) return a.origBase < b.origBase ? -1 : 1;
			return 0;
		}
	}

	public Vector<Node> nodeVector = new Vector<Node>();
	protected double top, height, width, textWidth;
	protected int lineWidth;
	protected boolean allowFlip = false;

	public CollisionAvoider(double top, double height, int lineWidth, double width, double textWidth) {
		this.top = top;
		this.height = height;
		this.lineWidth = lineWidth;
		this.width = width;
		this.textWidth = textWidth;
	}

	public void setAllowFlip(boolean allow) {
		allowFlip = allow;
	}

	public void add(Datapoint dp, double topPx, double basePx, double topAge, double baseAge, StringWrappingInfo swi) {
		add(dp, topPx, basePx, topAge, baseAge, swi, 0);
	}

	public void add(Datapoint dp, double topPx, double basePx, double topAge, double baseAge,
			StringWrappingInfo swi, double ageLabelHeight) {
		Node n = new Node();
		n.dp = dp;
		n.origTop = n.calcTop = topPx;
		n.origBase = n.calcBase = basePx;
		n.origTopAge = topAge;
		n.origBaseAge = baseAge;
		n.swi = swi;
		n.ageLabelHeight = ageLabelHeight;
		if (swi != null && swi.s != null) swi.wrap(textWidth);
		nodeVector.add(n);
	}

	public int getNumNodes() {
		return nodeVector.size();
	}

	public Node getAt(int i) {
		return nodeVector.get(i);
	}

	/** Height a node needs for its label (0 for breakers and empty labels). */
	protected double getNeeded(Node n) {
		if (n.dp != null && n.dp.breaker) return 0;
		double h = (n.swi == null) ? 0 : n.swi.getHeight();
		if (h <= 0) return 0;
		return h + n.ageLabelHeight + lineWidth;
	}

	public void pack() {
		Collections.sort(nodeVector, new Node());
		int num = nodeVector.size();
		if (num == 0) return;
		if (allowFlip) {
			for (Node n : nodeVector) {
				double need = getNeeded(n);
				if (need <= n.origBase - n.origTop || n.swi == null || n.swi.s == null) continue;
				n.swi.flipOrientation();
				n.swi.rewrap(textWidth);
				if (getNeeded(n) >= need) {
					n.swi.flipOrientation();
					n.swi.rewrap(textWidth);
				}
			}
		}
		// Edges top0, base0, top1, base1, ... must grow by at least the gap before them: the
		// needed height inside a node, 0 between nodes. Shifting each edge by the sum of the gaps
		// above it turns this into an isotonic regression, solved by pooling adjacent violators.
		int k = 2 * num;
		double[] target = new double[k];
		double[] gapSum = new double[k];
		double sum = 0;
		for (int i = 0; i < num; i++) {
			Node n = nodeVector.get(i);
			gapSum[2 * i] = sum;
			target[2 * i] = n.origTop - sum;
			sum += getNeeded(n);
			gapSum[2 * i + 1] = sum;
			target[2 * i + 1] = n.origBase - sum;
		}
		double[] val = new double[k];
		int[] cnt = new int[k];
		int blocks = 0;
		for (int i = 0; i < k; i++) {
			val[blocks] = target[i];
			cnt[blocks] = 1;
			blocks++;
			while (blocks > 1 && val[blocks - 2] > val[blocks - 1]) {
				int c = cnt[blocks - 2] + cnt[blocks - 1];
				val[blocks - 2] = (val[blocks - 2] * cnt[blocks - 2] + val[blocks - 1] * cnt[blocks - 1]) / c;
				cnt[blocks - 2] = c;
				blocks--;
			}
		}
		double lo = top;
		double hi = top + height - sum;
		int idx = 0;
		for (int b = 0; b < blocks; b++) {
			double v = Math.max(lo, Math.min(hi, val[b]));
			for (int c = 0; c < cnt[b]; c++, idx++) {
				Node n = nodeVector.get(idx / 2);
				if (idx % 2 == 0) n.calcTop = v + gapSum[idx];
				else n.calcBase = v + gapSum[idx];
			}
		}
	}
}
