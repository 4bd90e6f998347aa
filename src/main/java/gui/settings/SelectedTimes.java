/*
 * Holds the top age, base age, vertical scale and skip-empty-columns flag chosen on a TimesPanel,
 * with a validity flag and the message of the last failed check. setToTP reads these values
 * straight from the panel's widgets, turning a comma into a decimal point before parsing, and may
 * rewrite text fields that lack focus in normalized form. checkIsValid re-runs the ordering and
 * scale checks against a given unit without touching the panel. Each failing check clears isValid
 * and overwrites error, so only the last failure's message survives.
 */
package gui.settings;

import datastore.Datapoint;
import datastore.Unit;

import gui.TSCreator;

import util.NumberUtils;
import util.Util;

public class SelectedTimes {
    public double topAge=0.0;
    public double baseAge=0.0;
    public double vertScale=1.0;
    public boolean skipEmptyColumns=true;
    /**
     * Starts false, so an object from the no-argument constructor reports invalid until setToTP or
     * checkIsValid runs.
     */
    public boolean isValid=false;
    public String error="";

    /**
     * Reads only the scale field, with a comma taken as a decimal point ("0,5" becomes "0.5"), and
     * hands 1.0 to Util.parseDouble as the fallback argument.
     */
    public static double getVertScale(TimesPanel tp){
        String newvertScale=tp.unitsPerMaTF.getText();
        if(newvertScale.contains(","))
            newvertScale=newvertScale.replace(",", ".");
        return Util.parseDouble(newvertScale,1.0);            
    }
    
    public SelectedTimes(){
        //default is invalid values to trigger calculating defaults from data
        topAge=Double.NaN;
        baseAge=Double.NaN;
    }
    
    
    public SelectedTimes(TimesPanel tp, boolean updateTexts){
      setToTP(tp, updateTexts);
    }
    
    public final void setToTP(TimesPanel tp, boolean updateTexts){  
        // Assumed valid up front; each failing check below clears the flag and replaces error.
        // Both age blocks are skipped when TSCreator.autoGenOptions is set, leaving topAge and
        // baseAge with whatever values they already held.
        isValid=true;
        if(TSCreator.autoGenOptions==null){ 
            //only in GUI mode, not auto mode
            if(tp.topStageRadio.isSelected()){            
                Datapoint p=(Datapoint)tp.topStage.getSelectedItem();
                if(p== null){
                    isValid=false;
                    error="Unable to get top age from combo box.";
                }else 
                    topAge=p.baseAge;
            }else if(tp.topMYRadio.isSelected()){
                String s=tp.topMY.getText();
                String newTop=s;
                if(s.contains(","))
                    newTop=s.replace(",", ".");
                try{
                    topAge=Double.parseDouble(newTop);
                }catch(NumberFormatException ex){
                    isValid=false;
                    if(newTop.length()==0)
                        error="Top age not specified.";
                    else
                        error="Top age is invalid.";
                }
                // The field is only rewritten while the user is not typing in it: comma-style text
                // is put back unchanged, otherwise the parsed number replaces it, e.g. "5" becomes
                // "5.0".
                if(!tp.topMY.hasFocus()){
                    if(s.contains(","))
                        tp.topMY.setText(s);
                    else
                        tp.topMY.setText(new Double(topAge).toString());
                }

            }else{  //neither are selected
                // With neither radio chosen, a missing top is an error only when
                // TSCreator.autoSaveFile is null.
                if(TSCreator.autoSaveFile==null){
                    isValid=false;
                    error="Top age not specified.";
                }                    
            }
        }
        
        if(TSCreator.autoGenOptions==null){  
            //only in GUI mode, not auto mode
            if(tp.baseStageRadio.isSelected()){            
                Datapoint p=(Datapoint)tp.baseStage.getSelectedItem();
                if(p== null){
                    isValid=false;
                    error="Unable to get base age from combo box.";
                }else 
                    baseAge=p.baseAge;
            }else if(tp.baseMYRadio.isSelected()){
                String s=tp.baseMY.getText();
                String newBase=s;
                if(s.contains(","))
                    newBase=s.replace(",", ".");
                try{
                    baseAge=Double.parseDouble(newBase);
                }catch(NumberFormatException ex){
                    isValid=false;
                    if(newBase.length()==0)                    
                        error="Base age not specified.";
                    else
                        error="Base age is invalid.";
                } 
                if(!tp.baseMY.hasFocus()){
                    if(s.contains(","))
                        tp.baseMY.setText(s);
                    else
                        tp.baseMY.setText(new Double(baseAge).toString());
                }

            }else{  //neither are selected
                if(TSCreator.autoSaveFile==null){                
                    isValid=false;
                    error="Base age not specified.";
                }
            }
        }

        // Ages grow downward for an ordinary unit, so top 10 with base 5 fails; for a negated unit
        // the inequality flips. Equal ages pass, and because any comparison with NaN is false, an
        // unset age does not trip this check.
        if( (!tp.unit.isNegated() && (topAge>baseAge)) ||  //normal time scales
            (tp.unit.isNegated() && (topAge<baseAge))  ){ //negative time scales
            isValid=false;
            error="Base age must be older than top age!";
        }            
                
        skipEmptyColumns=tp.skipEmptyColumnsCheck.isSelected();
        
        String s=tp.unitsPerMaTF.getText();
        String newvertScale=s;
        if(s.contains(","))
            newvertScale=s.replace(",", ".");
        // The previous vertScale is passed as the fallback argument; a result below 0.001, e.g.
        // from "0,0005", is flagged and clamped to 0.001.
        vertScale=Util.parseDouble(newvertScale,vertScale);
        if(vertScale<0.001){
            isValid=false;
            error="vertical scale must be equal to or larger than 0.001!";
            vertScale=0.001;
        }
        if(!tp.unitsPerMaTF.hasFocus()){
            if(s.contains(","))
                tp.unitsPerMaTF.setText(s);
            else
                tp.unitsPerMaTF.setText(NumberUtils.formatDouble(vertScale));
        }
    }
    
    /**
     * Unlike setToTP, this takes the unit as a parameter, reads nothing from the panel, and
     * rejects a zero or negative scale without clamping it.
     */
    public boolean checkIsValid(Unit u){
        isValid=true;
        if( (!u.isNegated() && (topAge>baseAge ||(topAge<baseAge && u.getName().equalsIgnoreCase("Upmeters")))) ||  //normal time scales
                (u.isNegated() && (topAge<baseAge))){
            isValid=false;
            error="Base age must be older than top age!";
        }
        if(vertScale<=0.0){
            isValid=false;
            error="vertical scale must be a positive number!";
        }
        return isValid;
    }
        

}
