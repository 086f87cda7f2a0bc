/*
 * Builds a recipe JSON with a servings string and ingredient lines, and checks what
 * ListItem.getIngredients returns for a requested number of servings. The expected strings show
 * the formatting rules: halves and quarters as fractions, other results with one comma decimal,
 * and lines left unchanged when nothing can be scaled.
 */
package data.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The scaling of ingredient quantities from a recipe's servings to the servings shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ListItemTest {

    private static final String[] LINES = { "200 g Mehl", "1 1/2 TL Salz", "2 Eier", "1/2 Gurke", "0,5 l Milch", "2-3 Äpfel", "etwas Zucker" };

    private static String scaled(String recipeServings, int servings, String... lines) throws Exception {
        JSONObject json = new JSONObject().put("servings", recipeServings).put("ingredients", new JSONArray(Arrays.asList(lines)));
        return new ListItem(json, false).getIngredients(servings);
    }

    @Test
    public void scalesWholeNumbersFractionsDecimalsAndRanges() throws Exception {
        // Factor 4/2 = 2. "1 1/2" becomes 3, "0,5" becomes 1, and the range "2-3" scales at both
        // ends to 4-6. "etwas Zucker" has no number and is kept as written.
        assertEquals("400 g Mehl\n3 TL Salz\n4 Eier\n1 Gurke\n1 l Milch\n4-6 Äpfel\netwas Zucker", scaled("2", 4, LINES));
        // Factor 1/2. 1 1/2 gives 3/4, a quarter written as a fraction. The range end 3 gives 1
        // 1/2, a whole number joined with a fraction.
        assertEquals("100 g Mehl\n3/4 TL Salz\n1 Eier\n1/4 Gurke\n1/4 l Milch\n1-1 1/2 Äpfel\netwas Zucker", scaled("2", 1, LINES));
    }

    @Test
    public void writesOtherValuesWithOneDecimal() throws Exception {
        // Factor 3/4. 1.5 × 0.75 = 1.125 is written as 1,1, and 0.5 × 0.75 = 0.375 as 0,4.
        assertEquals("1,1 TL Salz\n0,4 Gurke", scaled("4", 3, "1 1/2 TL Salz", "1/2 Gurke"));
    }

    @Test
    public void leavesLinesAsTheyAreWithoutUsableServingsOrQuantity() throws Exception {
        String lines = String.join("\n", LINES);
        // Lines stay unchanged in four cases: equal servings, recipe servings without a number,
        // zero requested servings, and a quantity with a zero denominator.
        assertEquals(lines, scaled("2", 2, LINES));
        assertEquals(lines, scaled("", 4, LINES));
        assertEquals(lines, scaled("2", 0, LINES));
        assertEquals("1/0 Tasse Wasser", scaled("2", 4, "1/0 Tasse Wasser"));
    }
}
