/*
 * Groups a flat list of projects into a tree of portfolios, programs and initiatives, and
 * separately into a flat list of initiatives. Callers fill allProjects first. parsePortfoilos then
 * builds portfolios and calls parsePrograms for each one, which calls parseInitiatives(Level) for
 * each program. Each tier drops the groups it leaves empty. The group Level objects are the ones
 * the projects themselves hold, so grouping appends to or resets lists on those shared objects.
 */
package sa.gov.dalvorix.projectplus.Data;

import java.util.ArrayList;
import java.util.Collections;

import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Helper.LevelType;

public class LevelManager {
    private static LevelManager ourInstance;

    /**
     * Lazily creates the shared instance; the null test is repeated inside the lock so two threads
     * that both saw null create only one instance.
     */
    public static LevelManager getInstance() {
        if (ourInstance == null) {
            synchronized(LevelManager .class) {
                if (ourInstance == null) ourInstance = new LevelManager();
            }
        }
        return ourInstance;
    }

    /**
     * Input to every parse method; each run reads it as it stands, so it must be filled before
     * parsing.
     */
    public ArrayList<Project> allProjects = new ArrayList<>();
    public ArrayList<Level> portfolios = new ArrayList<>();
    public ArrayList<Level> initiatives = new ArrayList<>();
    /**
     * Held for callers only; no parse method reads or changes it.
     */
    private Level selectedPortfolio;

    public Level getSelectedPortfolio() {
        return selectedPortfolio;
    }

    public void setSelectedPortfolio(Level selectedPortfolio) {
        this.selectedPortfolio = selectedPortfolio;
    }

    /**
     * Each PORTFOLIO-key project with a non-empty portfolio code adds its VROPortfolio as a group.
     * The list is rebuilt on every call.
     */
    public void parsePortfoilos() {
        portfolios.clear();

        // Index 0 collects projects that belong to no portfolio
        portfolios.add(new Level());
        // Each qualifying PORTFOLIO project contributes its own VROPortfolio object, so two such
        // projects with the same code yield two groups that both collect the same members.
        for (Project project : this.allProjects) {
            if(project.getVROPortfolio() != null&&project.getVROPortfolio().getCode() != null&&!project.getVROPortfolio().getCode().isEmpty()) {
                if (project.getProjectKey() != null && project.getProjectKey() == LevelType.PORTFOLIO) {
                    portfolios.add(project.getVROPortfolio());
                }
            }
        }
        // Index 0 takes every project without a portfolio code, whatever its key. Other groups
        // take projects whose portfolio code matches theirs ignoring case, so "ab1" joins group
        // "AB1", but not the PORTFOLIO projects that define the groups.
        for (int w = 0; w < portfolios.size(); w++) {
            for (Project project : allProjects) {
                if (w == 0 && (project.getVROPortfolio() == null || project.getVROPortfolio().getCode() == null || project.getVROPortfolio().getCode().isEmpty())) {
                    portfolios.get(0).projects.add(project);
                    if(project.getProjectKey() == LevelType.PROJECT)
                        portfolios.get(0).projectsOfTypeProject.add(project);
                } else if (project.getVROPortfolio() != null && project.getVROPortfolio().getCode() != null && project.getVROPortfolio().getCode().equalsIgnoreCase(portfolios.get(w).getCode())) {
                    if (project.getProjectKey() != LevelType.PORTFOLIO) {
                        portfolios.get(w).projects.add(project);
                        if(project.getProjectKey() == LevelType.PROJECT)
                            portfolios.get(w).projectsOfTypeProject.add(project);
                    }
                }
            }
        }
        if(portfolios.get(0).getProjects().size() == 0)
            portfolios.remove(0);
        for (Level portfolio : portfolios){
            parsePrograms(portfolio);
        }
        // A portfolio is kept only when parsePrograms left at least one program in it.
        ArrayList<Integer> indexesToBeRemoved = new ArrayList<>();
        for (int i = 0 ; i < portfolios.size() ; i++){
            if (portfolios.get(i).programs.size() == 0)
                indexesToBeRemoved.add(i);
        }
        // Indexes were gathered in ascending order; removing the highest first keeps the lower
        // ones valid, e.g. [1, 3] removes 3 and then 1.
        Collections.reverse(indexesToBeRemoved);
        for (int i = 0 ; i < indexesToBeRemoved.size() ; i++){
            // intValue() selects remove(int); passing the Integer itself would call remove(Object)
            // and look for an Integer instead of removing by position.
            portfolios.remove(indexesToBeRemoved.get(i).intValue());
        }
    }

    /**
     * Splits one portfolio's projects into programs the same way parsePortfoilos splits all
     * projects. A new catch-all at index 0 takes projects without a program code, and each
     * PROGRAM-key project adds one group, matched by program code ignoring case.
     */
    private void parsePrograms(Level portfolio){
        portfolio.programs.add(new Level());
        for (Project project : portfolio.projects) {
            if(project.getProjectKey() == LevelType.PROGRAM){
                portfolio.programs.add(project.getVROProgram());
            }
        }
        for (int w = 0; w < portfolio.programs.size(); w++) {
            // Each program's project list is emptied before filling, so a program Level reached
            // from an earlier run or another portfolio holds only this portfolio's members.
            portfolio.programs.get(w).projects.clear();
            for (Project project : portfolio.projects) {
                if (w == 0 && (project.getVROProgram() == null || project.getVROProgram().getCode() == null || project.getVROProgram().getCode().isEmpty())) {
                    portfolio.programs.get(0).projects.add(project);
                    if(project.getProjectKey() == LevelType.PROJECT)
                        portfolio.programs.get(0).projectsOfTypeProject.add(project);
                } else if (project.getVROProgram() != null && project.getVROProgram().getCode() != null && project.getVROProgram().getCode().equalsIgnoreCase(portfolio.programs.get(w).getCode())) {
                    if (project.getProjectKey() != LevelType.PROGRAM) {
                        portfolio.programs.get(w).projects.add(project);
                        if(project.getProjectKey() == LevelType.PROJECT)
                            portfolio.programs.get(w).projectsOfTypeProject.add(project);
                    }
                }
            }
        }
        if(portfolio.programs.get(0).getProjects().size() == 0)
            portfolio.programs.remove(0);
        for (Level program : portfolio.programs){
            parseInitiatives(program);
        }
        ArrayList<Integer> indexesToBeRemoved = new ArrayList<>();
        for (int i = 0 ; i < portfolio.programs.size() ; i++){
            // A program survives only when parseInitiatives left at least one level in it.
            if (portfolio.programs.get(i).levels.size() == 0)
                indexesToBeRemoved.add(i);
        }
        Collections.reverse(indexesToBeRemoved);
        for (int i = 0 ; i < indexesToBeRemoved.size() ; i++){
            portfolio.programs.remove(indexesToBeRemoved.get(i).intValue());
        }
    }

    /**
     * Follows the same pattern for the initiatives under one program, but places only projects
     * with isCanView set, and an empty group can survive the final filter.
     */
    private void parseInitiatives(Level program){
        program.levels.add(new Level());
        for (Project project : program.projects) {
            if(project.getProjectKey() == LevelType.INITIATIVE){
                program.levels.add(project.getVROInitiative());
            }
        }
        for (int w = 0; w < program.levels.size(); w++) {
            // Fresh lists are assigned instead of clearing, so a list object handed out earlier
            // keeps its old contents.
            program.levels.get(w).projects = new ArrayList<>();
            program.levels.get(w).projectsOfTypeProject = new ArrayList<>();
            for (Project project : program.projects) {
                if (w == 0 && project.isCanView() && (project.getVROInitiative() == null || project.getVROInitiative().getCode() == null || project.getVROInitiative().getCode().isEmpty())) {
                    program.levels.get(0).projects.add(project);
                    if(project.getProjectKey() == LevelType.PROJECT)
                        program.levels.get(0).projectsOfTypeProject.add(project);
                } else if (project.isCanView()&&project.getVROInitiative() != null && project.getVROInitiative().getCode() != null && project.getVROInitiative().getCode().equalsIgnoreCase(program.levels.get(w).getCode())) {
                    if (project.getProjectKey() != LevelType.INITIATIVE) {
                        program.levels.get(w).projects.add(project);
                        if(project.getProjectKey() == LevelType.PROJECT)
                            program.levels.get(w).projectsOfTypeProject.add(project);
                    }
                }
            }
        }
        if(program.levels.get(0).getProjects().size() == 0)
            program.levels.remove(0);
        ArrayList<Integer> indexesToBeRemoved = new ArrayList<>();
        for (int i = 0 ; i < program.levels.size() ; i++){
            // An empty level is kept when its own project, from getProject, is viewable; because
            // && short-circuits, getProject is called only for empty levels.
            if (program.levels.get(i).getProjects().size() == 0 && !program.levels.get(i).getProject().isCanView()){
                indexesToBeRemoved.add(i);
            }
        }
        Collections.reverse(indexesToBeRemoved);
        for (int i = 0 ; i < indexesToBeRemoved.size() ; i++){
            program.levels.remove(indexesToBeRemoved.get(i).intValue());
        }
    }

    /**
     * Builds one flat list of initiatives across all projects and places only viewable PROJECT-key
     * projects in it. A catch-all named "Other projects" with an empty code sits at index 0 while
     * groups are filled.
     */
    public void parseInitiatives() {
        initiatives.clear();
        Level otherProjects = new Level();
        otherProjects.setNameArabic("مشاريع أخرى");
        otherProjects.setNameEnglish("Other projects");
        otherProjects.setCode("");
        initiatives.add(otherProjects);
        for (Project project : this.allProjects) {
            if(project.isCanView()){
                if(project.getVROInitiative() != null && project.getVROInitiative().getCode() != null && !project.getVROInitiative().getCode().isEmpty()){
                    if (project.getProjectKey() != null && project.getProjectKey() == LevelType.INITIATIVE) {
                        initiatives.add(project.getVROInitiative());
                    }
                }
            }

        }
        for (int w = 0; w < initiatives.size(); w++) {
            for (Project project : allProjects) {
                // The catch-all takes viewable PROJECT-key projects that have no initiative code
                // or a code no group carries. The code lookup runs only for a non-empty code, so
                // it never matches the catch-all's empty code.
                if (w == 0 && project.isCanView() && project.getProjectKey() == LevelType.PROJECT && (project.getVROInitiative() == null || project.getVROInitiative().getCode() == null || project.getVROInitiative().getCode().isEmpty() || !isInitiativesContainThisProject(project.getVROInitiative().getCode()))) {
                    initiatives.get(0).projects.add(project);
                    if(project.getProjectKey() == LevelType.PROJECT)
                        initiatives.get(0).projectsOfTypeProject.add(project);
                } else if (project.isCanView() && project.getVROInitiative() != null && project.getVROInitiative().getCode() != null && project.getVROInitiative().getCode().equalsIgnoreCase(initiatives.get(w).getCode())) {
                    // Named groups take only PROJECT-key members, so INITIATIVE projects never
                    // appear inside a group.
                    if (project.getProjectKey() == LevelType.PROJECT) {
                        initiatives.get(w).projects.add(project);
                        if(project.getProjectKey() == LevelType.PROJECT)
                            initiatives.get(w).projectsOfTypeProject.add(project);
                    }
                }
            }
        }
        // Move the group of projects without an initiative to the end, or drop it when empty
        if (initiatives.get(0).getProjects().size() != 0) {
            initiatives.add(initiatives.remove(0));
        } else
            initiatives.remove(0);
    }

    /**
     * Searches the codes of the current initiatives list ignoring case; the caller finishes
     * building that list before any lookup.
     */
    private boolean isInitiativesContainThisProject(String code){
        for (Level level : initiatives){
            if(level.getCode() != null && level.getCode().equalsIgnoreCase(code))
                return true;
        }
        return false;
    }
}
