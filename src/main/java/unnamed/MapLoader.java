package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MapLoader {
	// loads one grid worth of values from the map file

	public MapLoader() {
	}

	/**
	 * The grid is indexed [row][col]; an IOException gives null.
	 */
	public int[][] loadMap(String fileName, int col, int row) {
		try {
			InputStream in = getClass().getResourceAsStream(fileName);
			// available() and one read may give only part of a resource, so read to its end.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int size;
			while ((size = in.read(buffer)) != -1) {
				data.write(buffer, 0, size);
			}
			in.close();
			return parseGrid(new String(data.toByteArray()), col, row);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Uses the given inputGrid string and returns a grid of the correct size.
	 */
	private static int[][] parseGrid(String inputGrid, int col, int row) {
		int out[][] = new int[row][col];

		// initialize all elements in the grid
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				out[i][j] = 0;
			}
		}

		int y = 0;
		int x = 0;
		StringBuffer nStr = new StringBuffer();

		for (int t = 0; t < inputGrid.length(); t++) {
			// check for numbers
			char ch = inputGrid.charAt(t);
			// A number is stored only when a space follows it, and other characters such as line
			// breaks are skipped.
			if (((inputGrid.charAt(t) >= '0')
					&& (inputGrid.charAt(t) <= '9')) || ch == ' ') {
				if (ch == ' ') {
					try {
						if (nStr.length() > 0) {
							int n = Integer.parseInt(nStr.toString());
							out[y][x] = n;
							nStr.delete(0, nStr.length());
							x++;
						}
					} catch (Exception e) {
					}
				} else {
					nStr.append(inputGrid.charAt(t) - '0');
				}
			} else if (inputGrid.charAt(t) == '-') {
				// add a 0
				out[y][x] = 0;
				x++;
			}

			if (x == col) {
				x = 0;
				y++;
				// Text after the last cell is ignored, and cells with no input stay 0.
				if (y == row) {
					// done with grid
					return out;
				}
			}
		}
		return out;
	}
}
